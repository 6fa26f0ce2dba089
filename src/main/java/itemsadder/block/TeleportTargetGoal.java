/*
 * Target goal that reacts whenever the id from ey() differs from lastTargetId. A target of type bU
 * is skipped while the universal-anger rule is on. Otherwise the id is recorded and, with chance
 * teleportChance, a random teleport is tried and its success becomes canUse's result. start sets
 * the target again with reason TARGET_ATTACKED_ENTITY.
 */
package itemsadder.block;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.level.GameRules;

import org.bukkit.event.entity.EntityTargetEvent.TargetReason;

class TeleportTargetGoal extends TargetGoal {
  private int lastTargetId;
  final float teleportChance;

  TeleportTargetGoal(GoalFactory goalFactory, Mob mob, boolean mustSee, float chance) {
    super(mob, mustSee);
    this.teleportChance = chance;
  }

  public boolean canUse() {
    // lastTargetId starts at 0, so any other id counts as new.
    int targetId = this.mob.ey();
    LivingEntity target = this.mob.ew();
    if (targetId != this.lastTargetId && target != null) {
      // lastTargetId is left unchanged here, so the same target is checked again on later calls.
      if (target.ap() == EntityType.bU && a(this.mob).P().c(GameRules.RULE_UNIVERSAL_ANGER)) {
        return false;
      } else {
        this.lastTargetId = targetId;
        // nextFloat is in [0, 1), so a chance of 0.25 picks the teleport about one time in four.
        if (this.mob.ec().nextFloat() < this.teleportChance) {
          return this.teleportToRandomPosition();
        } else {
          return true;
        }
      }
    } else {
      return false;
    }
  }

  public boolean canContinueToUse() {
    // Keeps the target set in start() while the inherited target checks still hold.
    return super.canContinueToUse();
  }

  public void start() {
    this.mob.setTarget(this.mob.ew(), TargetReason.TARGET_ATTACKED_ENTITY);
    this.targetMob = this.mob.e();
    // Inherited from TargetGoal: the target may stay unseen for 300 ticks before canContinueToUse
    // drops it.
    this.unseenMemoryTicks = 300;
    super.start();
  }

  private boolean teleportToRandomPosition() {
    // Same offsets as the random teleport goal: up to 16 blocks on x and z, and -8 to +7 on y.
    double x = this.mob.dC() + (this.mob.ec().nextDouble() - 0.5D) * 32.0D;
    double y = this.mob.dE() + (this.mob.ec().nextInt(16) - 8);
    double z = this.mob.dI() + (this.mob.ec().nextDouble() - 0.5D) * 32.0D;
    return this.mob.randomTeleport(x, y, z, true);
  }
}
