/*
 * Makes a mob eat the block it stands in, or strip the grass block beneath it to dirt. canUse
 * needs a player close enough for spawning, a random roll, and a match from the filter on the
 * block at the mob's position. start sets a countdown, broadcasts an entity event and stops
 * navigation. tick counts down and acts once, when the timer equals adjustedTickDelay(4). Each
 * change first fires a Bukkit entity-change-block event, and the block is only altered when that
 * call returns true.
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

import org.bukkit.craftbukkit.v1_21_R2.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R2.event.CraftEventFactory;

class EatBlockGoal2 extends Goal {
    private static final int DURATION = 40;
    /**
     * Built once in the constructor from the Bukkit-side filter, so canUse and tick apply the same
     * rule to native block states.
     */
    private final Predicate blockPredicate;
    private final Mob mob;

    private final Level level;
    private int timer;
    final org.bukkit.entity.Mob bukkitMob;
    final Predicate blockFilter;

    EatBlockGoal2(MobControl plugin, org.bukkit.entity.Mob mob, Predicate blockFilter) {
        this.bukkitMob = mob;
        this.blockFilter = blockFilter;
        this.mob = ((CraftMob)mob).getHandle();
        this.level = this.mob.dW();
        if (this.blockFilter == null) {
            // The predicate belongs to this goal only; a null filter makes the block at the mob's
            // position never match.
            this.blockPredicate = (Predicate<BlockState>) blockState -> false;
        }
        else {
            // Each native state is turned into a Bukkit BlockState through its craft block data,
            // so a filter written against the Bukkit API can judge it.
            this.blockPredicate = (Predicate<BlockState>) blockState -> blockFilter.test(blockState.createCraftBlockData().createBlockState());
        }
    }

    public boolean canUse() {
        if (!((ServerLevel)this.level).J.chunkMap.anyPlayerCloseEnoughForSpawning(this.mob.dy())) {
            return false;
        }
        // The bound is 50 or 1000 depending on e_(), and only a 0 passes: with 50, about 2% of
        // calls go further.
        if (this.mob.dZ().nextInt(this.mob.e_() ? 50 : 1000) != 0) {
            return false;
        }
        final BlockPos blockPos = this.mob.blockPosition();
        return this.blockPredicate.test(this.level.getBlockState(blockPos));
    }

    public void start() {
        // The countdown starts at the adjusted 40, and canContinueToUse keeps the goal running
        // until tick brings it to 0.
        this.timer = adjustedTickDelay(DURATION);
        this.level.broadcastEntityEvent(this.mob, (byte)10);
        this.mob.getNavigation().stop();
    }

    public void stop() {
        this.timer = 0;
    }

    public boolean canContinueToUse() {
        return this.timer > 0;
    }

    public int getTimer() {
        return this.timer;
    }

    public void tick() {
        // Clamped at zero so extra ticks cannot drive the timer negative.
        this.timer = Math.max(0, this.timer - 1);
        // Acting only at adjustedTickDelay(4) makes the eat happen once, near the end; with
        // unadjusted values that is 36 ticks after start.
        if (this.timer != adjustedTickDelay(4)) {
            return;
        }
        BlockPos blockPos = this.mob.blockPosition();
        BlockState blockState = this.level.getBlockState(blockPos);
        if (blockPredicate.test(blockState)) {
            // The last argument is the negated mob-griefing rule. destroyBlock with false drops
            // nothing, and P() runs whether or not the event allowed the change.
            if (CraftEventFactory.callEntityChangeBlockEvent(this.mob, blockPos, blockState.y().createLegacyBlock(),
                    !a(this.level).N().getBoolean(GameRules.RULE_MOBGRIEFING))) {
                this.level.destroyBlock(blockPos, false);
            }
            this.mob.P();
        }
        else {
            // When the mob's own block fails the filter, only a grass block directly below is
            // considered.
            blockPos = blockPos.below();
            if (this.level.getBlockState(blockPos).is(Blocks.GRASS_BLOCK)) {
                if (CraftEventFactory.callEntityChangeBlockEvent(this.mob, blockPos, Blocks.DIRT.m(),
                        !a(this.level).N().getBoolean(GameRules.RULE_MOBGRIEFING))) {
                    this.level.levelEvent(2001, blockPos, Block.j(Blocks.GRASS_BLOCK.m()));
                    this.level.setBlock(blockPos, Blocks.DIRT.m(), 2);
                }
                this.mob.P();
            }
        }
    }
}
