/*
 * Lets a mob occasionally remove the block at its dx() position when a Bukkit block predicate
 * accepts it, or else turn grass below into dirt. canUse() rolls a rare chance near players,
 * start() sets a countdown, and tick() makes the change once partway through, after a Bukkit
 * change-block event that can veto it.
 */
package itemsadder.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R5.event.CraftEventFactory;

class EntityFilterGoal extends Goal {
   private static final int EAT_TICKS = 40;
   private Predicate<BlockState> blockFilter;
   private final Mob mob;
   private final Level level;
   private int eatTimer;
   final org.bukkit.entity.Mob bukkitMob;
   final Predicate blockPredicate;

   EntityFilterGoal(MobGoalInjector2 injector, org.bukkit.entity.Mob mob, Predicate blockFilter) {
      this.bukkitMob = mob;
      this.blockPredicate = blockFilter;
      this.mob = ((CraftMob)this.bukkitMob).getHandle();
      this.level = this.mob.ai();
      // A null predicate rejects everything, so canUse() never passes; otherwise each state is
      // converted to a Bukkit BlockState for the test.
      if (this.blockPredicate == null) {
         this.blockFilter = state -> false;
      } else {
         final Predicate innerPredicate = this.blockPredicate;
         this.blockFilter = state -> innerPredicate.test(state.createCraftBlockData().createBlockState());
      }
   }

   public boolean canUse() {
      if (!((ServerLevel)this.level).J.chunkMap.anyPlayerCloseEnoughForSpawning(this.mob.dz())) return false;
      // A 1 in 50 roll when g_() is true, 1 in 1000 otherwise, runs before the block lookup.
      return this.mob.ec().nextInt(this.mob.g_() ? 50 : 1000) != 0 ? false : this.matchesFilterAt(this.mob.dx());
   }

   private boolean matchesFilterAt(BlockPos pos) {
      return blockFilter.test(this.level.getBlockState(pos));
   }

   public void start() {
      // canContinueToUse() keeps the goal running until this reaches 0; stop() clears it.
      this.eatTimer = this.adjustedTickDelay(EAT_TICKS);
      this.level.broadcastEntityEvent(this.mob, (byte)10);
      this.mob.S().stop();
   }

   public void stop() {
      this.eatTimer = 0;
   }

   public boolean canContinueToUse() {
      return this.eatTimer > 0;
   }

   public void tick() {
      this.eatTimer = Math.max(0, this.eatTimer - 1);
      // Acts once, when the countdown hits adjustedTickDelay(4), which is 36 ticks after start()
      // with unadjusted delays; the filter is tested again since the block may have changed.
      if (this.eatTimer == this.adjustedTickDelay(4)) {
         BlockPos blockPos = this.mob.dx();
         if (this.matchesFilterAt(blockPos)) {
            // The event starts cancelled when mob griefing is off; the block is destroyed without
            // drops only if the event passes, but V() runs either way.
            if (CraftEventFactory.callEntityChangeBlockEvent(this.mob, blockPos, this.level.getBlockState(blockPos).y().createLegacyBlock(), !a(this.level).P().c(GameRules.RULE_MOBGRIEFING))) {
               this.level.destroyBlock(blockPos, false);
            }
            this.mob.V();
         } else {
            BlockPos belowPos = blockPos.below();
            if (this.level.getBlockState(belowPos).is(Blocks.GRASS_BLOCK)) {
               if (CraftEventFactory.callEntityChangeBlockEvent(this.mob, belowPos, Blocks.DIRT.m(), !a(this.level).P().c(GameRules.RULE_MOBGRIEFING))) {
                  // block break effect for the grass block
                  this.level.levelEvent(2001, belowPos, Block.j(Blocks.GRASS_BLOCK.m()));
                  this.level.setBlock(belowPos, Blocks.DIRT.m(), 2);
               }
               this.mob.V();
            }
         }
      }

   }
}
