// Stand-in for WorldEdit (com.sk89q.worldedit): a position in a world.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.world.World;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getExtent() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
