/*
 * Target goal that acts when the id from mob.ey() differs from the last one it saw and mob.ew()
 * gives a non-null entity. By chance it first tries a random teleport. canUse records each new id
 * so the same value cannot start the goal twice in a row, and it returns false when a teleport is
 * tried and fails. start sets that entity as the target with reason TARGET_ATTACKED_ENTITY, sets
 * unseenMemoryTicks to 300, and ends with TargetGoal.start.
 */
package itemsadder.block;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.level.GameRules;

import org.bukkit.event.entity.EntityTargetEvent;

class TeleportTargetGoal2 extends TargetGoal {
    private int lastTargetId;
    final float teleportChance;

    TeleportTargetGoal2(final GoalRegistry registry, final Mob mob, final boolean mustSee, final float chance) {
        super(mob, mustSee);
        this.teleportChance = chance;
    }

    @Override
    public boolean canUse() {
        final int targetId = this.mob.ey();
        final LivingEntity target = this.mob.ew();
        // The same id as last time, or no entity, means there is nothing new to react to.
        if (targetId == this.lastTargetId || target == null) {
            return false;
        } else if (target.ap() == EntityType.bU && a(this.mob).P().c(GameRules.RULE_UNIVERSAL_ANGER)) {
            return false;
        } else {
            this.lastTargetId = targetId;
            // Example: with a chance of 0.25, roughly one call in four tries the teleport, and the
            // goal then starts only if randomTeleport succeeds. The id is already recorded, so a
            // failed teleport is not retried for that id.
            if (this.mob.ec().nextFloat() < this.teleportChance) {
                return this.tryTeleport();
            }
            return true;
        }
    }

    @Override
    public boolean canContinueToUse() {
        // Keeps the target set in start() while the inherited target checks still hold.
        return super.canContinueToUse();
    }

    @Override
    public void start() {
        this.mob.setTarget(this.mob.ew(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
        this.targetMob = this.mob.e();
        this.unseenMemoryTicks = 300;
        super.start();
    }

    private boolean tryTeleport() {
        // The x and z offsets span plus or minus 16, and y gets -8 to 7 from nextInt(16) - 8; the
        // boolean from randomTeleport becomes the result of canUse.
        final double x = this.mob.dC() + (this.mob.ec().nextDouble() - 0.5) * 32.0;
        final double y = this.mob.dE() + (this.mob.ec().nextInt(16) - 8);
        final double z = this.mob.dI() + (this.mob.ec().nextDouble() - 0.5) * 32.0;
        return this.mob.randomTeleport(x, y, z, true);
    }

}
