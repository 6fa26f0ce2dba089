// Stand-in for Citizens (net.citizensnpcs): an NPC with its traits and, while spawned, its entity.
package net.citizensnpcs.api.npc;

import net.citizensnpcs.api.trait.Trait;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NPC {
    private final int id;
    private final String name;
    private final EntityType type;
    private final Map<Class<? extends Trait>, Trait> traits = new ConcurrentHashMap<>();
    private Entity entity;
    private Location storedLocation;

    public NPC(int id, String name, EntityType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isSpawned() {
        return entity != null;
    }

    public Location getStoredLocation() {
        return entity != null ? entity.getLocation() : storedLocation;
    }

    public boolean spawn(Location location) {
        if (entity != null) {
            return false;
        }
        storedLocation = location;
        entity = location.getWorld().spawnEntity(location, type);
        for (Trait trait : traits.values()) {
            trait.onSpawn();
        }
        return true;
    }

    public boolean despawn() {
        if (entity == null) {
            return false;
        }
        for (Trait trait : traits.values()) {
            trait.onDespawn();
        }
        storedLocation = entity.getLocation();
        entity.remove();
        entity = null;
        return true;
    }

    public void addTrait(Trait trait) {
        trait.linkToNPC(this);
        traits.put(trait.getClass(), trait);
        if (entity != null) {
            trait.onSpawn();
        }
    }

    public <T extends Trait> T getTraitNullable(Class<T> type) {
        return type.cast(traits.get(type));
    }

    public void removeTrait(Class<? extends Trait> type) {
        Trait trait = traits.remove(type);
        if (trait != null) {
            trait.onRemove();
        }
    }
}
