/*
 * Teleports a mob to a random nearby point, then sets how long canUse() must wait before the next
 * attempt; start() does both steps at once.
 */
package itemsadder.block;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

class CooldownGoal extends Goal {
   private int nextTeleportTick = 0;

   private final RandomSource random;
   final PathfinderMob mob;
   final int maxDelay;
   final int minDelay;

   /**
    * Note the argument order: maxDelay comes before minDelay.
    */
   CooldownGoal(MobGoalInjector2 injector, PathfinderMob mob, int maxDelay, int minDelay) {
      this.mob = mob;
      this.maxDelay = maxDelay;
      this.minDelay = minDelay;
      this.random = this.mob.ec();
   }

   @Override
   public boolean canUse() {
      // nextTeleportTick starts at 0, so the first check passes whenever FLAG_FALL_FLYING is not
      // negative.
      return this.mob.FLAG_FALL_FLYING >= this.nextTeleportTick;
   }

   @Override
   public void start() {
      tryRandomTeleport();
      scheduleNextTeleport();
   }

   private void scheduleNextTeleport() {
      // With minDelay 20 and maxDelay 60, nextInt(41) gives 0 to 40, so 20 to 60 is added;
      // maxDelay must not be below minDelay or the bound is not positive.
      this.nextTeleportTick = this.mob.FLAG_FALL_FLYING + this.random.nextInt(this.maxDelay - this.minDelay + 1) + this.minDelay;
   }

   private void tryRandomTeleport() {
      if (!this.mob.ai().B_() && this.mob.bO()) {
         double x = this.mob.dC() + (this.random.nextDouble() - 0.5) * 32;
         double y = this.mob.dE() + (this.random.nextInt(16) - 8);
         double z = this.mob.dI() + (this.random.nextDouble() - 0.5) * 32;
         this.mob.randomTeleport(x, y, z, true);
      }
   }
}
