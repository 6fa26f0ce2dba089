// Stand-in for WorldGuard (com.sk89q.worldguard): a cuboid region with flag values.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.protection.flags.Flag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProtectedRegion {
    private final String id;
    private final String world;
    private final double[] min;
    private final double[] max;
    private final Map<Flag<?>, Object> flags = new ConcurrentHashMap<>();

    public ProtectedRegion(String id, String world, double[] min, double[] max) {
        this.id = id;
        this.world = world;
        this.min = min;
        this.max = max;
    }

    public String getId() {
        return id;
    }

    public <T> void setFlag(Flag<T> flag, T value) {
        if (value == null) {
            flags.remove(flag);
        } else {
            flags.put(flag, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getFlag(Flag<T> flag) {
        return (T) flags.get(flag);
    }

    boolean contains(com.sk89q.worldedit.util.Location location) {
        return location.getExtent().getName().equals(world)
                && location.getX() >= min[0] && location.getX() < max[0] + 1
                && location.getY() >= min[1] && location.getY() < max[1] + 1
                && location.getZ() >= min[2] && location.getZ() < max[2] + 1;
    }
}
