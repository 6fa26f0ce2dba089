// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class AbstractFurnaceBlockEntity extends BlockEntity {
    public AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
