/*
 * Steers a mob toward nearby blocks that a caller-supplied filter accepts. The vanilla
 * MoveToBlockGoal search calls isValidTarget for each position it checks. The filter sees a Bukkit
 * BlockState built from the block data at that position.
 */
package itemsadder.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

class MoveToFilteredBlockGoal extends MoveToBlockGoal {
   final Predicate blockFilter;

   MoveToFilteredBlockGoal(final MobGoalInjector2 injector, final PathfinderMob mob, final double speedModifier, final int verticalSearchRange, final Predicate blockFilter) {
      super(mob, speedModifier, verticalSearchRange);
      this.blockFilter = blockFilter;
   }

   protected boolean isValidTarget(@NotNull LevelReader level, @NotNull BlockPos pos) {
      BlockState blockState = level.getBlockState(pos);
      // A state for which l() returns true is rejected before any Bukkit object is built.
      if (blockState.l()) {
         return false;
      } else {
         org.bukkit.block.BlockState bukkitBlockState = blockState.createCraftBlockData().createBlockState();
         // A null filter accepts every state that reaches this line. A fresh Bukkit BlockState is
         // created for each position checked.
         return this.blockFilter == null || this.blockFilter.test(bukkitBlockState);
      }
   }
}
