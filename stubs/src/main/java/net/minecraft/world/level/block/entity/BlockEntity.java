// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity keeps its saved data as a compound. */
public class BlockEntity {
    protected Level level;
    protected final BlockPos worldPosition;
    private final BlockState blockState;
    protected CompoundTag data = new CompoundTag();

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos;
        this.blockState = state;
    }

    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockPos ax_() { return worldPosition; }
    public BlockPos ay_() { return worldPosition; }
    public BlockPos aA_() { return worldPosition; }
    public BlockPos aB_() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }

    public CompoundTag saveWithFullMetadata(RegistryAccess registries) { return data.copy(); }
}
