/*
 * Mob AI goal that occasionally makes a mob eat the block it stands in when a Bukkit block-state
 * predicate accepts it, or otherwise turn grass beneath it into dirt. start sets a countdown and
 * stops navigation, tick acts once at the adjusted 4-tick mark, and canContinueToUse keeps the
 * goal running until the count reaches zero.
 */
package itemsadder.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.bukkit.craftbukkit.entity.CraftMob;

class EatBlockGoal extends Goal {
    private static final int EAT_TICKS = 40;
    /**
     * Adapts the caller's predicate to NMS block states, and rejects everything when no predicate
     * is given.
     */
    private Predicate blockPredicate;
    private final Mob mob;
    private final Level level;
    private int eatTicks;

    final org.bukkit.entity.Mob bukkitMob;
    final Predicate predicate;


    EatBlockGoal(MobControl customMobGoals, org.bukkit.entity.Mob mob, Predicate predicate) {
        bukkitMob = mob;
        this.predicate = predicate;
        this.mob = ((CraftMob) bukkitMob).getHandle();
        this.level = this.mob.level();
        if (this.predicate == null) {
            blockPredicate = (block) -> false;
        } else {
            blockPredicate = (block) -> {
                // The NMS state becomes craft block data and then a Bukkit BlockState, so the
                // predicate sees Bukkit types.
                return predicate.test(((BlockState) block).createCraftBlockData().createBlockState());
            };
        }
    }

    public boolean canUse() {
        // Casts the level to ServerLevel, and gives up in chunks where no player is close enough
        // for spawning.
        if (!((net.minecraft.server.level.ServerLevel) this.level).chunkSource.chunkMap.anyPlayerCloseEnoughForSpawning(this.mob.chunkPosition())) {
            return false;
        }
        // The chance per check is 1 in 50 for babies and 1 in 1000 for adults.
        if (this.mob.getRandom().nextInt(this.mob.isBaby() ? 50 : 1000) != 0) {
            return false;
        } else {
            BlockPos blockPos = this.mob.blockPosition();

            // Only the block at the mob's position is tested here; the grass fallback in tick
            // plays no part in starting.
            return blockPredicate.test(this.level.getBlockState(blockPos));
        }
    }

    public void start() {
        this.eatTicks = this.adjustedTickDelay(EAT_TICKS);
        this.level.broadcastEntityEvent(this.mob, (byte) 10);
        this.mob.getNavigation().stop();
    }

    public void stop() {
        this.eatTicks = 0;
    }

    public boolean canContinueToUse() {
        return this.eatTicks > 0;
    }

    public int getEatTicks() {
        return this.eatTicks;
    }

    public void tick() {
        this.eatTicks = Math.max(0, this.eatTicks - 1);
        if (this.eatTicks == this.adjustedTickDelay(4)) {
            BlockPos blockPos = this.mob.blockPosition();

            BlockState blockState = this.level.getBlockState(blockPos);
            // Rechecks the block, because it may have changed during the countdown; the
            // replacement is whatever its fluid state leaves, and the event starts cancelled when
            // mobGriefing is off.
            if (blockPredicate.test(blockState)) {
                // The mob still counts as having eaten even when the block change is cancelled
                if (org.bukkit.craftbukkit.event.CraftEventFactory.callEntityChangeBlockEvent(this.mob, blockPos, blockState.getFluidState().createLegacyBlock(), !this.level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING))) {
                    this.level.destroyBlock(blockPos, false);
                }

                this.mob.ate();
            } else {
                BlockPos belowPos = blockPos.below();
                // When the block at the mob's feet is rejected, grass one block below is changed
                // to dirt through the same cancellable event.
                if (this.level.getBlockState(belowPos).is(Blocks.GRASS_BLOCK)) {
                    if (org.bukkit.craftbukkit.event.CraftEventFactory.callEntityChangeBlockEvent(this.mob, belowPos, Blocks.DIRT.defaultBlockState(), !this.level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING))) {
                        this.level.levelEvent(2001, belowPos, Block.getId(Blocks.GRASS_BLOCK.defaultBlockState()));
                        this.level.setBlock(belowPos, Blocks.DIRT.defaultBlockState(), 2);
                    }

                    this.mob.ate();
                }
            }
        }
    }
}
