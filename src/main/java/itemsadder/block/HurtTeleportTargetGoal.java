/*
 * Target goal that reacts to the mob being hurt. Each new hurt timestamp from et() with a non-null
 * er() lets the goal start, and start targets er() with a 300-tick unseen-memory window. When
 * nextFloat() is below teleportChance, canUse first tries a random teleport. The goal then starts
 * only if that teleport succeeds.
 */
package itemsadder.block;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.level.GameRules;

import org.bukkit.event.entity.EntityTargetEvent;

class HurtTeleportTargetGoal extends TargetGoal {
   final float teleportChance;
   /**
    * Last hurt timestamp handled; a repeated value makes canUse return false, so one hit starts
    * the goal at most once.
    */
   private int lastHurtByTimestamp;



   HurtTeleportTargetGoal(MobGoalInjector injector, Mob mob, boolean mustSee, float chance) {
      super(mob, mustSee);
      this.teleportChance = chance;
   }

   @Override
   public boolean canUse() {
      int hurtTimestamp = this.mob.et();
      LivingEntity attacker = this.mob.er();
      if (hurtTimestamp != this.lastHurtByTimestamp && attacker != null) {
         // The timestamp is not stored on this branch, so the same hit is checked again on later
         // calls while the rule stays on.
         if (attacker.an() == EntityType.bT && a(this.mob).O().c(GameRules.RULE_UNIVERSAL_ANGER)) {
            return false;
         } else {
            this.lastHurtByTimestamp = hurtTimestamp;
            if (this.mob.dY().nextFloat() < this.teleportChance) {
               return this.tryTeleport();
            }
            return true;
         }
      } else {
         return false;
      }
   }

   @Override
   public boolean canContinueToUse() {
      // Keeps the target set in start() while the inherited target checks still hold.
      return super.canContinueToUse();
   }

   @Override
   public void start() {
      this.mob.setTarget(this.mob.er(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
      this.targetMob = this.mob.e();
      this.unseenMemoryTicks = 300;
      super.start();
   }

   private boolean tryTeleport() {
      // X and Z shift by (nextDouble() - 0.5) * 32, so 0.75 gives +8. Y shifts by nextInt(16) - 8,
      // giving -8 to 7.
      double targetX = this.mob.getX() + (this.mob.dY().nextDouble() - 0.5) * 32.0;
      double targetY = this.mob.dC() + (this.mob.dY().nextInt(16) - 8);
      double targetZ = this.mob.dG() + (this.mob.dY().nextDouble() - 0.5) * 32.0;
      return this.mob.randomTeleport(targetX, targetY, targetZ, true);
   }
}
