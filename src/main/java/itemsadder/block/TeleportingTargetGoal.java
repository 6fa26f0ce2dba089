/*
 * Makes a mob strike back at whatever last hurt it, or sometimes teleport away instead. canUse
 * reacts only to a new hurt timestamp and records it. With probability teleportChance it tries a
 * random teleport, and the goal runs only if that teleport succeeds. start then targets the
 * attacker with the TARGET_ATTACKED_ENTITY reason before handing over to TargetGoal.
 */
package itemsadder.block;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.level.GameRules;

import org.bukkit.event.entity.EntityTargetEvent;

class TeleportingTargetGoal extends TargetGoal {
    final float teleportChance;
    /**
     * Holds the hurt timestamp already handled, so one hit triggers at most one activation.
     */
    private int lastHurtTimestamp;

    TeleportingTargetGoal(MobControl plugin, Mob mob, boolean mustSee, float teleportChance) {
        super(mob, mustSee);
        this.teleportChance = teleportChance;
    }

    public boolean canUse() {
        int hurtTimestamp = this.mob.getLastHurtByMobTimestamp();
        LivingEntity livingEntity = this.mob.getLastHurtByMob();
        if (hurtTimestamp != this.lastHurtTimestamp && livingEntity != null) {
            // Returns before recording the timestamp, so while universal anger stays on, a hit
            // from an EntityType.bS attacker is looked at again on each later check.
            if (livingEntity.aq() == EntityType.bS && a(this.mob).N().getBoolean(GameRules.RULE_UNIVERSAL_ANGER)) {
                return false;
            }
            this.lastHurtTimestamp = hurtTimestamp;
            // nextFloat is below 1, so a chance of 0 never teleports and 1 always tries. With
            // 0.25, about a quarter of new hits go to the teleport instead.
            if (this.mob.dZ().nextFloat() < this.teleportChance) {
                return teleportRandomly();
            }
            return true;
        }
        return false;
    }

    public boolean canContinueToUse() {
        // Keeps the target set in start() while the inherited target checks still hold.
        return super.canContinueToUse();
    }

    public void start() {
        this.mob.setTarget(this.mob.getLastHurtByMob(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
        this.targetMob = this.mob.O_();
        // Sets the inherited unseen-target allowance to 300 ticks.
        this.unseenMemoryTicks = 300;
        super.start();
    }

    private boolean teleportRandomly() {
        // Uses the same spread as RandomTeleportGoal2: up to 16 either way on two axes and -8 to
        // +7 on the middle one.
        double x = this.mob.dB() + (this.mob.dZ().nextDouble() - 0.5) * 32.0;
        double y = this.mob.dD() + (double)(this.mob.dZ().nextInt(16) - 8);
        double z = this.mob.dH() + (this.mob.dZ().nextDouble() - 0.5) * 32.0;
        return this.mob.randomTeleport(x, y, z, true);
    }
}
