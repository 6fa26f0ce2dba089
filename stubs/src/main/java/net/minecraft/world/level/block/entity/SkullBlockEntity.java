// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class SkullBlockEntity extends BlockEntity {
    private ResourceLocation noteBlockSound;

    public SkullBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public ResourceLocation getNoteBlockSound() { return noteBlockSound; }
}
