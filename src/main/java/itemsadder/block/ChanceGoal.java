/*
 * Makes a mob retaliate against the entity from ew() once per new ey() value; with probability
 * teleportChance it instead tries a random teleport, and the goal starts only if that teleport
 * succeeds.
 */
package itemsadder.block;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.level.GameRules;

class ChanceGoal extends TargetGoal {
   private int lastRevengeTime;
   final float teleportChance;

   ChanceGoal(MobGoalInjector2 injector, Mob mob, boolean mustSee, float chance) {
      super(mob, mustSee);
      this.teleportChance = chance;
   }

   public boolean canUse() {
      int revengeTime = this.mob.ey();
      LivingEntity target = this.mob.ew();
      if (revengeTime != this.lastRevengeTime && target != null) {
         // Type bU targets are skipped while universal anger is on, without recording revengeTime,
         // so the same value is checked again later.
         if (target.ap() == EntityType.bU && a(mob).P().c(GameRules.RULE_UNIVERSAL_ANGER)) {
            return false;
         } else {
            // Stored before the roll, so a failed teleport still uses up this ey() value; with
            // chance 0.25, a roll of 0.1 teleports and 0.6 starts the goal.
            this.lastRevengeTime = revengeTime;

            if (this.mob.ec().nextFloat() < this.teleportChance) {
               return teleportNearby();
            }
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Keeps the target set in start() while the inherited target checks still hold.
    */
   public boolean canContinueToUse() {
      return super.canContinueToUse();
   }

   public void start() {
      this.mob.setTarget(this.mob.ew(), org.bukkit.event.entity.EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
      this.targetMob = this.mob.e();
      this.unseenMemoryTicks = 300;
      super.start();
   }

   private boolean teleportNearby() {
      // Offsets x and z by -16 to under 16 and y by -8 to 7; the goal's result is whether
      // randomTeleport accepted the point.
      double x = mob.dC() + (mob.ec().nextDouble() - 0.5) * 32;
      double y = mob.dE() + (mob.ec().nextInt(16) - 8);
      double z = mob.dI() + (mob.ec().nextDouble() - 0.5) * 32;
      return mob.randomTeleport(x, y, z, true);
   }
}
