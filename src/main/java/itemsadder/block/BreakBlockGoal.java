/*
 * Makes a mob stop and break a block that the given predicate matches at the mob's own position;
 * when that block no longer matches, it turns a grass block below into dirt. canUse needs a player
 * close enough for spawning, a random roll and a matching block. start sets a countdown,
 * broadcasts entity event 10 and calls stop on S(). tick acts once, late in the countdown.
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

class BreakBlockGoal extends Goal {
  /**
   * Countdown length before adjustedTickDelay. If adjustedTickDelay returns values unchanged, the
   * first tick gives 39 and the action fires when 4 remain, on the 36th tick.
   */
  private static final int DELAY_TICKS = 40;
  private final Mob nmsMob;
  private final Level level;
  /**
   * canContinueToUse keeps the goal running while this is positive; stop() resets it to 0.
   */
  private int ticksLeft;
  /**
   * Per-instance predicate built from the predicate passed to this goal.
   */
  private Predicate blockPredicate;
  final org.bukkit.entity.Mob bukkitMob;
  final Predicate predicate;

  BreakBlockGoal(GoalFactory goalFactory, org.bukkit.entity.Mob mob, Predicate predicate) {
    this.bukkitMob = mob;
    this.predicate = predicate;
    this.nmsMob = ((CraftMob)this.bukkitMob).getHandle();
    this.level = this.nmsMob.ai();
    // Without a predicate no block is ever matched
    if (this.predicate == null) {
      blockPredicate = state -> false;
    } else {
      // Each test converts the NMS state into a Bukkit BlockState, so the caller's predicate works
      // on Bukkit types.
      blockPredicate = state -> this.predicate.test(((BlockState)state).createCraftBlockData().createBlockState());
    }
  }

  public boolean canUse() {
    if (!((ServerLevel)this.level).J.chunkMap.anyPlayerCloseEnoughForSpawning(this.nmsMob.dz())) {
      return false;
    } else if (this.nmsMob.ec().nextInt(this.nmsMob.g_() ? 50 : 1000) != 0) {
      return false;
    } else {
      BlockPos blockPos = this.nmsMob.dx();
      return blockPredicate.test(this.level.getBlockState(blockPos));
    }
  }

  public void start() {
    this.ticksLeft = this.adjustedTickDelay(DELAY_TICKS);
    this.level.broadcastEntityEvent(this.nmsMob, (byte)10);
    this.nmsMob.S().stop();
  }

  public void stop() {
    this.ticksLeft = 0;
  }

  public boolean canContinueToUse() {
    return this.ticksLeft > 0;
  }

  public void tick() {
    // Clamped so that ticks after expiry never go below 0.
    this.ticksLeft = Math.max(0, this.ticksLeft - 1);
    // Fires once per run. The block is read again because it may have changed since canUse.
    if (this.ticksLeft == this.adjustedTickDelay(4)) {
      BlockPos blockPos = this.nmsMob.dx();
      BlockState blockState = this.level.getBlockState(blockPos);
      if (blockPredicate.test(blockState)) {
        // The last argument marks the event as cancelled when mob griefing is off. destroyBlock
        // runs only if the event is allowed, and its false argument means no drops.
        if (CraftEventFactory.callEntityChangeBlockEvent(this.nmsMob, blockPos, blockState.y().createLegacyBlock(), !a(this.level).P().c(GameRules.RULE_MOBGRIEFING))) {
          this.level.destroyBlock(blockPos, false);
        }

        // V() is called whether or not the event allowed the change.
        this.nmsMob.V();
      } else {
        // Otherwise turn the grass block below the mob into dirt
        BlockPos posBelow = blockPos.below();
        if (this.level.getBlockState(posBelow).is(Blocks.GRASS_BLOCK)) {
          // Same cancel rule as above; the level event and the dirt placement happen only when the
          // event is allowed.
          if (CraftEventFactory.callEntityChangeBlockEvent(this.nmsMob, posBelow, Blocks.DIRT.m(), !a(this.level).P().c(GameRules.RULE_MOBGRIEFING))) {
            this.level.levelEvent(2001, posBelow, Block.j(Blocks.GRASS_BLOCK.m()));
            this.level.setBlock(posBelow, Blocks.DIRT.m(), 2);
          }

          this.nmsMob.V();
        }
      }
    }

  }
}
