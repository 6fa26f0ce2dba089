/*
 * Steers a pathfinding mob to blocks accepted by a Bukkit-side predicate. Each candidate position
 * goes through isValidTarget, which rejects states where l() is true and otherwise converts the
 * server block state to a Bukkit BlockState for blockFilter.
 */
package itemsadder.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

class BlockFilterMoveGoal extends MoveToBlockGoal {
    final Predicate blockFilter;

    BlockFilterMoveGoal(MobGoalInjector injector, PathfinderMob mob, double speed, int searchRange, Predicate blockFilter) {
        super(mob, speed, searchRange);
        this.blockFilter = blockFilter;
    }

    @Override
    protected boolean isValidTarget(@NotNull LevelReader levelReader, @NotNull BlockPos pos) {
        BlockState blockState = levelReader.getBlockState(pos);
        if (blockState.l()) return false;
        org.bukkit.block.@NotNull BlockState blockBukkit = blockState.createCraftBlockData().createBlockState();
        // A null blockFilter accepts every block that passed the l() check; otherwise the raw
        // Predicate receives the Bukkit state.
        return blockFilter == null || blockFilter.test(blockBukkit);
    }

}
