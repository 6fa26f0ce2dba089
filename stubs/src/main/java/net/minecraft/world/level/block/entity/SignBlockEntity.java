// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private UUID playerWhoMayEdit;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public void setAllowedPlayerEditor(UUID player) { this.playerWhoMayEdit = player; }
}
