/*
 * Makes a mob target whatever this.mob.ew() returns once this.mob.ey() changes, unless a target
 * filter matches, and optionally calls nearby mobs of the same class to the same target. canUse
 * compares ey() with the value saved by start, so the goal fires again only when that value
 * changes. Both filter arrays hold exclusions, where an entry returning true blocks the action,
 * and null entries are skipped.
 */
package itemsadder.block;

import java.util.List;

import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;

import org.bukkit.event.entity.EntityTargetEvent;
import org.jetbrains.annotations.Nullable;

class PackHurtByTargetGoal extends TargetGoal {
   /**
    * Starts at 0 and is written only in start, so the first trigger needs ey() to differ from 0.
    */
   private int lastAttackerId;
   private final boolean hasPackFilters;
   @Nullable
   private final HurtByTargetEntry[] targetExclusions;
   @Nullable
   private final HurtByTargetEntry[] alertExclusions;
   final HurtByTargetEntry[] packFilters;
   final HurtByTargetEntry[] targetFilters;

   PackHurtByTargetGoal(final MobGoalInjector2 injector, final Mob mob, boolean mustSee, HurtByTargetEntry[] packFilterList, HurtByTargetEntry[] targetFilterList) {
      super(mob, mustSee);
      this.packFilters = packFilterList;
      this.targetFilters = targetFilterList;
      // Alerting depends only on the array being non-null. An empty packFilters array alerts every
      // eligible neighbour, because there is then nothing to exclude.
      this.hasPackFilters = this.packFilters != null;
      this.targetExclusions = this.targetFilters;
      this.alertExclusions = this.packFilters;
   }

   public boolean canUse() {
      int attackerId = this.mob.ey();
      LivingEntity attacker = this.mob.ew();
      if (attackerId != this.lastAttackerId && attacker != null) {
         if (attacker.ap() == EntityType.bU && this.a(this.mob).P().c(GameRules.RULE_UNIVERSAL_ANGER)) {
            return false;
         } else {
            // Each entry is tested with this mob's and the attacker's Bukkit views. The first true
            // result cancels the goal.
            if (this.targetExclusions != null) {
               for(HurtByTargetEntry exclusion : this.targetExclusions) {
                  if (exclusion != null && exclusion.test(this.mob.getBukkitLivingEntity(), attacker.getBukkitLivingEntity())) {
                     return false;
                  }
               }
            }

            // The last check ignores line of sight and invisibility, so a hidden or invisible
            // attacker can still be chosen.
            return this.canAttack(attacker, TargetingConditions.forCombat().ignoreLineOfSight().ignoreInvisibilityTesting());
         }
      } else {
         return false;
      }
   }

   public void start() {
      this.mob.setTarget(this.mob.ew(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
      this.targetMob = this.mob.e();
      this.lastAttackerId = this.mob.ey();
      // unseenMemoryTicks is inherited from TargetGoal and is set to 300 ticks on every start.
      this.unseenMemoryTicks = 300;
      // Alerting happens before super.start, after this mob's own target has been set.
      if (this.hasPackFilters) {
         this.alertNearbyMobs();
      }

      super.start();
   }

   // Makes nearby mobs of the same class target the attacker, unless an exclusion matches
   private void alertNearbyMobs() {
      double followDistance = this.getFollowDistance();
      // The box is a unit cube at dv() grown by followDistance on each horizontal side and by 10
      // up and down. With followDistance 16 it spans 33 by 21 by 33 blocks.
      AABB aabb = AABB.unitCubeFromLowerCorner(this.mob.dv()).inflate(followDistance, (double)10.0F, followDistance);
      List<Mob> list = (List<Mob>) (List) this.mob.ai().getEntitiesOfClass(this.mob.getClass(), aabb, EntitySelector.NO_SPECTATORS);

      for(Mob mob : list) {
         // This skips the mob itself and any mob whose e() is not null. For tamable mobs the U_()
         // values must match, and the cast of the other mob is safe because the list was queried
         // by this mob's class. Mobs for which is(ew()) holds are also skipped.
         if (this.mob != mob && mob.e() == null && (!(this.mob instanceof TamableAnimal) || ((TamableAnimal)this.mob).U_() == ((TamableAnimal)mob).U_()) && !mob.is(this.mob.ew())) {
            boolean excluded = false;
            if (this.alertExclusions != null) {
               for(HurtByTargetEntry k : this.alertExclusions) {
                  // Unlike the target filters, these entries test the neighbour rather than the
                  // attacker, with this mob's Bukkit view as the first argument.
                  if (k != null && k.test(this.mob.getBukkitLivingEntity(), mob.getBukkitLivingEntity())) {
                     excluded = true;
                     break;
                  }
               }
            }

            if (!excluded) {
               // Every neighbour that passes is given the same ew() result as target, with reason
               // TARGET_ATTACKED_ENTITY.
               this.assistTarget(mob, this.mob.ew());
            }
         }
      }

   }

   private void assistTarget(Mob mob, LivingEntity alert) {
      mob.setTarget(alert, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
   }
}
