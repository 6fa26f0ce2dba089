/*
 * Goal that makes a mob eat a block at its own position that matches a filter, or else turn grass
 * directly below it into dirt. canUse needs a player close enough, a zero result from nextInt and
 * a matching block. start sets the eatTicks countdown. tick lowers the countdown and acts once it
 * reaches a trigger value. The goal runs until the countdown reaches zero, and stop then resets
 * it.
 */
package itemsadder.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.bukkit.craftbukkit.v1_21_R4.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R4.event.CraftEventFactory;

class EatBlockGoal3 extends Goal {
   final org.bukkit.entity.Mob bukkitMob;
   /**
    * Raw Bukkit-side filter; the constructor's wrapper tests it with a Bukkit block state built
    * from the server state, not with the server BlockState itself.
    */
   final Predicate blockFilter;
   private static final int DELAY_TICKS = 40;
   /**
    * Predicate over server block states, built once in the constructor; canUse and tick both test
    * the block at the mob's position with it.
    */
   private Predicate blockPredicate;
   private final net.minecraft.world.entity.Mob nmsMob;
   private final Level level;
   private int eatTicks;

   EatBlockGoal3(MobGoalInjector injector, org.bukkit.entity.Mob mob, Predicate blockFilter) {
      this.bukkitMob = mob;
      this.blockFilter = blockFilter;
      this.nmsMob = ((CraftMob)this.bukkitMob).getHandle();
      this.level = this.nmsMob.dV();
      // Adapts the Bukkit block-state filter to server block states; no filter matches nothing
      if (blockFilter == null) {
         this.blockPredicate = (Predicate<BlockState>) (blockStateCraft) -> {
            return false;
         };
      } else {
         this.blockPredicate = (Predicate<BlockState>) (blockStateCraft) -> {
            return blockFilter.test(blockStateCraft.createCraftBlockData().createBlockState());
         };
      }

   }

   public boolean canUse() {
      if (!((ServerLevel)this.level).J.chunkMap.anyPlayerCloseEnoughForSpawning(this.nmsMob.dx())) {
         return false;
      } else if (this.nmsMob.dY().nextInt(this.nmsMob.e_() ? 50 : 1000) != 0) {
         return false;
      } else {
         // Only the mob's own position is checked here, not the grass-below case in tick, so a mob
         // standing on grass with no matching block never starts this goal.
         BlockPos pos = this.nmsMob.blockPosition();
         return this.blockPredicate.test(this.level.getBlockState(pos));
      }
   }

   @Override
   public void start() {
      // The 40-tick delay goes through adjustedTickDelay, and tick compares against the same
      // scaling of 4, so both ends of the countdown stay consistent.
      this.eatTicks = this.adjustedTickDelay(DELAY_TICKS);
      this.level.broadcastEntityEvent(this.nmsMob, (byte)10);
      this.nmsMob.getNavigation().m();
   }

   @Override
   public void stop() {
      this.eatTicks = 0;
   }

   @Override
   public boolean canContinueToUse() {
      return this.eatTicks > 0;
   }

   public int getEatTicks() {
      return this.eatTicks;
   }

   @Override
   public void tick() {
      // Clamped at zero, so extra calls after the countdown ends leave canContinueToUse false. For
      // example, with a start of 40 and a trigger of 4, the block change happens on the 36th call.
      this.eatTicks = Math.max(0, this.eatTicks - 1);
      if (this.eatTicks == this.adjustedTickDelay(4)) {
         BlockPos blockPos = this.nmsMob.blockPosition();
         BlockState blockState = this.level.getBlockState(blockPos);
         if (this.blockPredicate.test(blockState)) {
            // The event is fired pre-cancelled when the mob-griefing rule is off. The block is
            // destroyed without drops only if the event ends uncancelled, yet ate() runs in both
            // cases.
            boolean cancelled = !CraftEventFactory.callEntityChangeBlockEvent(this.nmsMob, blockPos, blockState.y().createLegacyBlock(), !a(this.level).O().c(GameRules.RULE_MOBGRIEFING));
            if (!cancelled) {
               this.level.destroyBlock(blockPos, false);
            }

            this.nmsMob.ate();
         } else {
            // Fallback when the block at the mob's position no longer matches the filter: check
            // one block down for grass.
            blockPos = blockPos.below();

            if (this.level.getBlockState(blockPos).is(Blocks.GRASS_BLOCK)) {
               // Same event rule as above: on success the level event is played before the grass
               // is set to dirt, and ate() still runs if the event is cancelled.
               boolean cancelled = !CraftEventFactory.callEntityChangeBlockEvent(this.nmsMob, blockPos, Blocks.DIRT.m(), !a(this.level).O().c(GameRules.RULE_MOBGRIEFING));
               if (!cancelled) {
                  this.level.levelEvent(2001, blockPos, Block.j(Blocks.GRASS_BLOCK.m()));
                  this.level.setBlock(blockPos, Blocks.DIRT.m(), 2);
               }

               this.nmsMob.ate();
            }

         }
      }
   }
}
