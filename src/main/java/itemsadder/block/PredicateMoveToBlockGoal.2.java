package itemsadder.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.level.LevelReader;

import org.jetbrains.annotations.NotNull;

/**
 * MoveToBlockGoal whose candidate blocks are accepted by a caller predicate over a Bukkit
 * BlockState.
 */
class PredicateMoveToBlockGoal extends MoveToBlockGoal
{
    final Predicate blockFilter;

    PredicateMoveToBlockGoal(GoalRegistry registry, PathfinderMob pathfinderMob, double speedModifier, int searchRange, Predicate blockFilter)
    {
        super(pathfinderMob, speedModifier, searchRange);
        this.blockFilter = blockFilter;
    }

    @Override
    protected boolean isValidTarget(@NotNull LevelReader levelReader, @NotNull BlockPos blockPos)
    {
        var blockState = levelReader.getBlockState(blockPos);
        // States for which l() is true are rejected before any Bukkit state is built.
        if (blockState.l())
        {
            return false;
        }
        var state = blockState.createCraftBlockData().createBlockState();
        // A null filter accepts every block that passed the check above.
        return this.blockFilter == null || this.blockFilter.test(state);
    }
}
