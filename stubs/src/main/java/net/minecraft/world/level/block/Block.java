// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private BlockState defaultState;

    public Block() {
    }

    public BlockState defaultBlockState() {
        if (defaultState == null) defaultState = new BlockState(this);
        return defaultState;
    }

    public BlockState m() { return defaultBlockState(); }

    public static int getId(BlockState state) { return state == null ? 0 : BuiltInRegistries.BLOCK.getId(state.getBlock()); }
    public static int j(BlockState state) { return getId(state); }

    public SoundType getSoundType(BlockState state) { return SoundType.STONE; }

    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags) {
        level.setBlock(pos, newState, flags);
    }

    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags, int recursion) {
        updateOrDestroy(oldState, newState, level, pos, flags);
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (key == null ? "?" : key) + "}";
    }
}
