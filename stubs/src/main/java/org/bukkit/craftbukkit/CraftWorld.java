// Stand-in for the game server's unversioned implementation classes (org.bukkit.craftbukkit): only what the plug-in calls; the running v1_21_R5 classes extend this one, as on Paper.
package org.bukkit.craftbukkit;

public class CraftWorld {
    private net.minecraft.server.level.ServerLevel handle;

    /** The game-side level (the running subclass gives its own). */
    public synchronized net.minecraft.server.level.ServerLevel getHandle() {
        if (handle == null) handle = new net.minecraft.server.level.ServerLevel();
        return handle;
    }

    /** Grows no tree: the stand-in has no world generation. */
    public boolean generateTree(net.minecraft.world.level.LevelAccessor level, net.minecraft.world.level.chunk.ChunkGenerator generator, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random, org.bukkit.TreeType type) {
        return false;
    }
}
