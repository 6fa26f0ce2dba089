/*
 * A MoveToBlockGoal whose choice of block is decided by a caller-supplied predicate over Bukkit
 * block states.
 */
package itemsadder.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

class PredicateMoveToBlockGoal extends MoveToBlockGoal {
    final Predicate filter;

    /**
     * Used by MobControlImpl; control is not stored, and filter may be null.
     */
    PredicateMoveToBlockGoal(MobControlImpl control, PathfinderMob nmsMob, double moveSpeedAmp, int searchRange, Predicate filter) {
        this.filter = filter;
        super(nmsMob, moveSpeedAmp, searchRange);
    }

    PredicateMoveToBlockGoal(GoalRegistry registry, PathfinderMob pathfinderMob, double speedModifier, int searchRange, Predicate blockFilter) {
        super(pathfinderMob, speedModifier, searchRange);
        this.filter = blockFilter;
    }

    protected boolean isValidTarget(@NotNull LevelReader levelReader, @NotNull BlockPos blockPos) {
        BlockState blockData = levelReader.getBlockState(blockPos);
        // Positions whose state returns true from l() are rejected before the filter is consulted.
        if (blockData.l()) {
            return false;
        }
        org.bukkit.block.BlockState bukkiBlockDat = blockData.createCraftBlockData().createBlockState();
        // The server state is converted to a Bukkit block state for the filter; a null filter
        // accepts every remaining position.
        return (filter == null) || filter.test(bukkiBlockDat);
    }
}
