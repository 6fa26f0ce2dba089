/*
 * Points at either a living entity or a bare location, so callers can read or move the target the
 * same way. While an entity is set, it takes priority and the stored location is ignored.
 */
package itemsadder.block;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class EntityTarget {
    @Nullable
    public LivingEntity entity;
    @Nullable
    Location location;

    public EntityTarget(LivingEntity entity) {
        this.entity = entity;
    }

    public EntityTarget(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        if (entity == null) return location;
        return entity.getLocation();
    }

    public void moveTo(Location l) {
        if (entity != null) {
            entity.teleport(l);
        } else {
            location = l;
        }
    }

    public World getWorld() {
        return getLocation().getWorld();
    }

    public boolean hasEntity() {
        return entity != null;
    }
}
