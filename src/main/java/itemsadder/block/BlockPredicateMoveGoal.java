/*
 * Lets a pathfinding mob walk toward blocks picked by a caller's test on the Bukkit view of each
 * block state. GoalFactory.addMoveToBlockGoal builds this goal, and the inherited MoveToBlockGoal
 * search calls isValidTarget for each candidate position.
 */
package itemsadder.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

class BlockPredicateMoveGoal extends MoveToBlockGoal {
    final Predicate targetFilter;

    BlockPredicateMoveGoal(GoalFactory factory, PathfinderMob creature, double speed, int range, Predicate filter) {
        super(creature, speed, range);
        this.targetFilter = filter;
    }

    protected boolean isValidTarget(@NotNull LevelReader world, @NotNull BlockPos blockPos) {
        BlockState blockState = world.getBlockState(blockPos);
        // When the state's l() check is true, the position is rejected before any Bukkit
        // conversion happens.
        if (blockState.l()) {
            return false;
        }
        org.bukkit.block.BlockState bukkitBlockState = blockState.createCraftBlockData().createBlockState();
        // A null filter accepts every position that passed the l() check.
        return this.targetFilter == null || this.targetFilter.test(bukkitBlockState);
    }
}
