// Stand-in for WorldEdit (com.sk89q.worldedit): turns server worlds and locations into WorldEdit's.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        return new World(world);
    }

    public static com.sk89q.worldedit.util.Location adapt(org.bukkit.Location location) {
        return new com.sk89q.worldedit.util.Location(adapt(location.getWorld()), location.getX(), location.getY(), location.getZ());
    }
}
