package itemsadder.block;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Items with the keep_on_death behaviour stay out of the death drops and are given back on
 * respawn.
 */
public class MiscListener implements ListenerModule {
    final ItemRegistry registry;
    final Map<UUID, List<ItemStack>> keptItems = new HashMap<>();

    public MiscListener(Plugin plugin, ItemRegistry registry) {
        this.registry = registry;
        EventRegistrar.registerIfAbsent(this, plugin);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    private void onDeath(PlayerDeathEvent event) {
        if (event.getKeepInventory()) return;
        List<ItemStack> kept = new ArrayList<>();
        Iterator<ItemStack> drops = event.getDrops().iterator();
        while (drops.hasNext()) {
            ItemStack drop = drops.next();
            CustomItem item = this.registry.getCustomItem(drop);
            if (item != null && item.behaviours.hasBehaviour(KeepOnDeathBehaviour.KEEP_ON_DEATH_ID)) {
                kept.add(drop);
                drops.remove();
            }
        }
        if (!kept.isEmpty()) {
            this.keptItems.computeIfAbsent(event.getEntity().getUniqueId(), k -> new ArrayList<>()).addAll(kept);
        }
    }

    @EventHandler
    private void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        List<ItemStack> kept = this.keptItems.remove(player.getUniqueId());
        if (kept != null) {
            ItemUtils.giveItems(player, kept.toArray(new ItemStack[0]));
        }
    }
}
