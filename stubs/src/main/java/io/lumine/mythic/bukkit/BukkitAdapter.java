// Stand-in for MythicMobs (io.lumine.mythic): turns MythicMobs' entities and locations into the server's and back.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static Entity adapt(AbstractEntity entity) {
        return entity == null ? null : entity.getBukkitEntity();
    }

    public static AbstractEntity adapt(Entity entity) {
        return entity == null ? null : new AbstractEntity(entity);
    }

    public static AbstractLocation adapt(Location location) {
        return new AbstractLocation(location);
    }

    public static Location adapt(AbstractLocation location) {
        return location.toBukkit();
    }
}
