// Stand-in for WorldEdit (com.sk89q.worldedit): a world as WorldEdit names it.
package com.sk89q.worldedit.world;

public class World {
    private final org.bukkit.World world;

    public World(org.bukkit.World world) {
        this.world = world;
    }

    public String getName() {
        return world.getName();
    }

    public org.bukkit.World getBukkitWorld() {
        return world;
    }
}
