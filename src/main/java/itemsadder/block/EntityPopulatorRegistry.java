package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * The loaded entity populators, and the listener that applies them to natural spawns.
 */
public class EntityPopulatorRegistry implements Listener {
    private static EntityPopulatorRegistry instance;
    private final List<EntityPopulator> populators = new ArrayList<>();

    public static EntityPopulatorRegistry getInstance() {
        if (instance == null) {
            instance = new EntityPopulatorRegistry();
            EventRegistrar.register(instance, Main.getInstance());
        }
        return instance;
    }

    public void clear() {
        populators.clear();
    }

    public void register(EntityPopulator populator) {
        populators.add(populator);
    }

    public List<EntityPopulator> getPopulators() {
        return populators;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    private void onCreatureSpawn(CreatureSpawnEvent event) {
        if (event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.NATURAL) return;
        for (EntityPopulator populator : populators) {
            if (!populator.matches(event.getEntityType(), event.getLocation()) || !populator.rollChance()) continue;
            if (populator.spawnLogic.method == SpawnMethod.REPLACE) {
                event.setCancelled(true);
            }
            populator.spawn(event.getLocation());
            return;
        }
    }
}
