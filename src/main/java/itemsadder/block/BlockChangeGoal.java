/*
 * A mob AI goal that, at random moments while a player is close enough for spawning, either breaks
 * the block at the mob's feet when it passes a caller-supplied Bukkit predicate, or turns a grass
 * block beneath it into dirt. canUse() rolls the chance, start() arms a countdown and halts
 * navigation, and tick() counts down and acts once at a fixed point. The goal keeps running until
 * the countdown reaches zero. Each world change first goes through a Bukkit entity-change-block
 * event.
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

import org.bukkit.craftbukkit.v1_21_R3.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R3.event.CraftEventFactory;

class BlockChangeGoal extends Goal {
    /**
     * Built once in the constructor from blockPredicate; with no predicate it rejects every state,
     * so only the grass-to-dirt branch can act.
     */
    private Predicate blockFilter;
    private static final int COOLDOWN_TICKS = 40;
    private final Mob mob;
    private final Level level;
    private int cooldown;
    final org.bukkit.entity.Mob bukkitMob;
    final Predicate blockPredicate;

    BlockChangeGoal(MobAiRegistry mobAiRegistry, org.bukkit.entity.Mob bukkitMob, Predicate blockPredicate) {
        this.bukkitMob = bukkitMob;
        this.blockPredicate = blockPredicate;
        this.mob = ((CraftMob) bukkitMob).getHandle();
        this.level = this.mob.dV();
        if (blockPredicate == null) {
            blockFilter = (state) -> {
                return false;
            };
        } else {
            // Tests the Bukkit view of the block state against the given predicate
            blockFilter = (state) -> {
                return blockPredicate.test(((BlockState) state).createCraftBlockData().createBlockState());
            };
        }

    }

    public boolean canUse() {
        if (!((ServerLevel) this.level).J.chunkMap.anyPlayerCloseEnoughForSpawning(this.mob.dx())) {
            return false;
        } else if (this.mob.dY().nextInt(this.mob.e_() ? 50 : 1000) != 0) {
            return false;
        } else {
            BlockPos blockPos = this.mob.blockPosition();
            return blockFilter.test(this.level.getBlockState(blockPos));
        }
    }

    public void start() {
        // With unadjusted delays the counter starts at 40 and tick() acts when it has fallen to 4,
        // which is 36 ticks later.
        this.cooldown = this.adjustedTickDelay(COOLDOWN_TICKS);
        this.level.broadcastEntityEvent(this.mob, (byte)10);
        this.mob.getNavigation().stop();
    }

    public void stop() {
        this.cooldown = 0;
    }

    public boolean canContinueToUse() {
        return this.cooldown > 0;
    }

    public int getCooldown() {
        return this.cooldown;
    }

    public void tick() {
        // Clamped at zero; canContinueToUse() ends the goal once the counter gets there.
        this.cooldown = Math.max(0, this.cooldown - 1);
        if (this.cooldown == this.adjustedTickDelay(4)) {
            BlockPos blockPos = this.mob.blockPosition();
            BlockState blockState = this.level.getBlockState(blockPos);
            if (blockFilter.test(blockState)) {
                // The event's cancel flag starts set when the mobGriefing rule is off; the block
                // is destroyed, without drops, only if the event is not cancelled, while the sound
                // plays either way.
                if (CraftEventFactory.callEntityChangeBlockEvent(this.mob, blockPos, blockState.y().createLegacyBlock(), !a(this.level).O().getBoolean(GameRules.RULE_MOBGRIEFING))) {
                    this.level.destroyBlock(blockPos, false);
                }

                this.mob.playAmbientSound();
            } else {
                // Otherwise turn the grass block below into dirt
                blockPos = blockPos.below();
                if (this.level.getBlockState(blockPos).is(Blocks.GRASS_BLOCK)) {
                    if (CraftEventFactory.callEntityChangeBlockEvent(this.mob, blockPos, Blocks.DIRT.m(), !a(this.level).O().getBoolean(GameRules.RULE_MOBGRIEFING))) {
                        this.level.levelEvent(2001, blockPos, Block.j(Blocks.GRASS_BLOCK.m()));
                        this.level.setBlock(blockPos, Blocks.DIRT.m(), 2);
                    }

                    this.mob.playAmbientSound();
                }
            }

        }
    }
}
