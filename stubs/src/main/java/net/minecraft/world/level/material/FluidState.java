// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean isEmpty() { return this == EMPTY; }
    public Fluid getType() { return Fluid.EMPTY; }
    public BlockState createLegacyBlock() { return Blocks.AIR.defaultBlockState(); }
}
