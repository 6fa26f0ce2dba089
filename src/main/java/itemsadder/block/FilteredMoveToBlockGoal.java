/*
 * Restricts a pathfinding mob's walk-to-block search to blocks whose Bukkit block state passes a
 * caller-supplied Predicate. A position whose native state has l() true is rejected first, and a
 * null filter accepts every remaining position.
 */
package itemsadder.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

class FilteredMoveToBlockGoal extends MoveToBlockGoal {
    final Predicate filter;

    FilteredMoveToBlockGoal(MobAiRegistry registry, PathfinderMob mob, double speed, int searchRange, Predicate predicate) {
        this.filter = predicate;
        super(mob, speed, searchRange);
    }

    protected boolean isValidTarget(@NotNull LevelReader reader, @NotNull BlockPos pos) {
        BlockState blockState = reader.getBlockState(pos);
        if (blockState.l()) {
            return false;
        }
        // Builds a Bukkit BlockState from the native one for each probed position, so the filter
        // is written against Bukkit types.
        org.bukkit.block.@NotNull BlockState state = blockState.createCraftBlockData().createBlockState();
        return this.filter == null || this.filter.test(state);
    }
}
