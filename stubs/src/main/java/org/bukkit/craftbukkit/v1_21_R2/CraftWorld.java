// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R2;

public class CraftWorld {
    private final net.minecraft.server.level.ServerLevel handle = new net.minecraft.server.level.ServerLevel();

    public net.minecraft.server.level.ServerLevel getHandle() { return handle; }

    /** Grows no tree: the stand-in has no world generation. */
    public boolean generateTree(net.minecraft.world.level.LevelAccessor level, net.minecraft.world.level.chunk.ChunkGenerator generator, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random, org.bukkit.TreeType type) {
        return false;
    }
}
