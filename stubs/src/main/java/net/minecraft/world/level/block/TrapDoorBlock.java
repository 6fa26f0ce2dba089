// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;

public class TrapDoorBlock extends Block {
    public static final EnumProperty<Half> HALF = EnumProperty.create("half", Half.class);

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().trySetValue(HorizontalDirectionalBlock.FACING, context.getClickedFace())
                .trySetValue(HALF, context.getClickLocation().y - context.getClickedPos().getY() > 0.5 ? Half.TOP : Half.BOTTOM);
    }
}
