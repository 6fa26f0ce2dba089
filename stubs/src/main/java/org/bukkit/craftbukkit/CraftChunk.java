// Stand-in for the game server's unversioned implementation classes (org.bukkit.craftbukkit): only what the plug-in calls; the running v1_21_R5 classes extend this one, as on Paper.
package org.bukkit.craftbukkit;

public class CraftChunk {
    private final CraftWorld world;
    private final int x, z;

    public CraftChunk(CraftWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public CraftWorld getCraftWorld() { return world; }

    public net.minecraft.world.level.chunk.ChunkAccess getHandle(net.minecraft.world.level.chunk.status.ChunkStatus status) {
        return world.getHandle().getChunk(x, z);
    }
}
