/*
 * Goal that moves a pathfinding mob to a random nearby spot on a schedule. canUse compares af
 * against nextTeleportTick. start makes one teleport attempt and then sets the next tick, so each
 * run is one attempt followed by a wait.
 */
package itemsadder.block;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

class TeleportRandomlyGoal extends Goal {
   final PathfinderMob mob;
   final int minInterval;
   final int maxInterval;
   /**
    * Starts at 0, so the first canUse check passes as soon as af is zero or more.
    */
   private int nextTeleportTick = 0;
   private final RandomSource random;



   TeleportRandomlyGoal(MobGoalInjector injector, PathfinderMob mob, int minInterval, int maxInterval) {
      this.mob = mob;
      this.minInterval = minInterval;
      this.maxInterval = maxInterval;
      this.random = this.mob.dY();
   }

   @Override
   public boolean canUse() {
      return this.mob.af >= this.nextTeleportTick;
   }

   @Override
   public void start() {
      this.teleportRandomly();
      this.scheduleNextTeleport();
   }

   private void scheduleNextTeleport() {
      this.nextTeleportTick = this.mob.af + this.random.nextInt(this.minInterval - this.maxInterval + 1) + this.maxInterval;
   }

   private void teleportRandomly() {
      // Attempted only when A_() is false and bJ() is true; start still reschedules afterwards, so
      // a skipped attempt waits for the next scheduled tick.
      if (!this.mob.dV().A_() && this.mob.bJ()) {
         // Offsets from getX(), dC() and dG(): up to 16 blocks either way on X and Z, and -8 to 7
         // on Y.
         double targetX = this.mob.getX() + (this.random.nextDouble() - 0.5) * 32.0;
         double targetY = this.mob.dC() + (this.random.nextInt(16) - 8);
         double targetZ = this.mob.dG() + (this.random.nextDouble() - 0.5) * 32.0;
         this.mob.randomTeleport(targetX, targetY, targetZ, true);
      }
   }
}
