// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R3.block;

public class CraftBlock {
    private final net.minecraft.server.level.ServerLevel level;
    private final net.minecraft.core.BlockPos pos;

    public CraftBlock(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public static net.minecraft.core.Direction blockFaceToNotch(org.bukkit.block.BlockFace face) {
        return org.bukkit.craftbukkit.v1_21_R5.block.CraftBlock.blockFaceToNotch(face);
    }

    public net.minecraft.server.level.ServerLevel getHandle() { return level; }

    public net.minecraft.world.level.block.state.BlockState getNMS() { return level.getBlockState(pos); }
}
