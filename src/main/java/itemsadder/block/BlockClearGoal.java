/*
 * Mob AI goal that, once a player is close enough for spawning and a random roll passes, locks the
 * mob into a short timed action on the block at the position from mob.dx(). If that block passes
 * the predicate it is destroyed; otherwise a grass block under it is turned into dirt. canUse
 * gates the start, start loads the countdown, tick counts it down and acts once when it reaches
 * the four-tick mark, and canContinueToUse ends the goal when the count reaches zero. Each block
 * change first goes through CraftEventFactory.callEntityChangeBlockEvent, which is passed the
 * negated mob-griefing rule.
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

class BlockClearGoal extends Goal {
    /**
     * Base countdown length. start passes it through adjustedTickDelay, and the goal stays active
     * until that many ticks have been counted off.
     */
    private static final int RETRY_TICKS = 40;
    /**
     * Test built from this goal's own predicate.
     */
    private Predicate<BlockState> stateTest;
    private final Mob mob;
    private final Level level;
    /**
     * Remaining ticks of the current run. start sets it, tick lowers it and stop zeroes it, and
     * canContinueToUse keeps the goal alive only while it is positive.
     */
    private int ticksLeft;
    final org.bukkit.entity.Mob bukkitMob;
    final Predicate predicate;

    BlockClearGoal(final GoalRegistry registry, final org.bukkit.entity.Mob bukkitMob, final Predicate predicate) {
        this.bukkitMob = bukkitMob;
        this.predicate = predicate;
        this.mob = ((CraftMob)this.bukkitMob).getHandle();
        this.level = this.mob.ai();
        // With no predicate the test always fails, so canUse never lets the goal start.
        if (this.predicate == null) {
            this.stateTest = ((state) -> {
                return false;
            });
        } else {
            // The predicate is tested against a Bukkit block state built from the NMS state
            this.stateTest = ((state) -> {
                return predicate.test(state.createCraftBlockData().createBlockState());
            });
        }
    }

    @Override
    public boolean canUse() {
        if (!((ServerLevel)this.level).J.chunkMap.anyPlayerCloseEnoughForSpawning(this.mob.dz())) {
            return false;
        } else if (this.mob.ec().nextInt(this.mob.g_() ? 50 : 1000) != 0) {
            return false;
        } else {
            final BlockPos pos = this.mob.dx();
            // Only the predicate decides the start, so the grass branch in tick runs only if the
            // test on the block at mob.dx() fails at that later tick.
            return this.stateTest.test(this.level.getBlockState(pos));
        }
    }

    @Override
    public void start() {
        // Example: if adjustedTickDelay(40) returns 40, tick counts 39, 38 and so on, and the
        // block action fires once, when the count equals adjustedTickDelay(4).
        this.ticksLeft = this.adjustedTickDelay(RETRY_TICKS);
        this.level.broadcastEntityEvent(this.mob, (byte)10);
        this.mob.S().stop();
    }

    @Override
    public void stop() {
        // Zeroing here makes canContinueToUse false at once when the goal is interrupted, so a
        // stale count never keeps it running.
        this.ticksLeft = 0;
    }

    @Override
    public boolean canContinueToUse() {
        return this.ticksLeft > 0;
    }

    @Override
    public void tick() {
        // Clamped at zero so the count never goes negative; because it drops by one per tick, the
        // equality check below matches only once per run.
        this.ticksLeft = Math.max(0, this.ticksLeft - 1);
        if (this.ticksLeft == this.adjustedTickDelay(4)) {
            final BlockPos pos = this.mob.dx();
            final BlockState blockState = this.level.getBlockState(pos);
            if (this.stateTest.test(blockState)) {
                // The event call decides whether the change may go ahead, and its last argument is
                // true when RULE_MOBGRIEFING is off. destroyBlock with false removes the block
                // without drops.
                if (CraftEventFactory.callEntityChangeBlockEvent(this.mob, pos, blockState.y().createLegacyBlock(), !a(level).P().c(GameRules.RULE_MOBGRIEFING))) {
                    this.level.destroyBlock(pos, false);
                }
                // mob.V() runs whether or not the event allowed the change, and the return skips
                // the grass branch.
                this.mob.V();
                return;
            } else {
                // Otherwise turn the grass block below into dirt
                final BlockPos posBelow = pos.below();
                // Only a grass block below qualifies; any other block leaves both the world and
                // the mob untouched.
                if (this.level.getBlockState(posBelow).is(Blocks.GRASS_BLOCK)) {
                    if (CraftEventFactory.callEntityChangeBlockEvent(this.mob, posBelow, Blocks.DIRT.m(), !a(level).P().c(GameRules.RULE_MOBGRIEFING))) {
                        this.level.levelEvent(2001, posBelow, Block.j(Blocks.GRASS_BLOCK.m()));
                        this.level.setBlock(posBelow, Blocks.DIRT.m(), 2);
                    }
                    this.mob.V();
                }
            }
        }
    }
}
