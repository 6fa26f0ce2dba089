/*
 * Periodically teleports a pathfinder mob to a random point within 16 blocks on x and z and from
 * -8 to +7 on y. canUse compares the mob's FLAG_FALL_FLYING value with nextTeleportTick. start
 * teleports and then schedules the next attempt, so the goal fires at most once per interval.
 */
package itemsadder.block;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

class RandomTeleportGoal4 extends Goal {
  /**
   * Because this starts at 0, the first check passes once FLAG_FALL_FLYING is non-negative.
   */
  private int nextTeleportTick = 0;
  private final RandomSource random;
  final PathfinderMob mob;
  final int maxInterval;
  final int minInterval;

  RandomTeleportGoal4(GoalFactory goalFactory, PathfinderMob mob, int maxInterval, int minInterval) {
    this.mob = mob;
    this.maxInterval = maxInterval;
    this.minInterval = minInterval;
    this.random = this.mob.ec();
  }

  public boolean canUse() {
    return this.mob.FLAG_FALL_FLYING >= this.nextTeleportTick;
  }

  public void start() {
    this.teleportRandomly();
    this.pickNextTeleportTime();
  }

  // Next teleport happens between minInterval and maxInterval ticks from now
  private void pickNextTeleportTime() {
    // With min 20 and max 60 this is nextInt(41) + 20, so 20 to 60 inclusive. It requires
    // maxInterval >= minInterval.
    this.nextTeleportTick = this.mob.FLAG_FALL_FLYING + this.random.nextInt(this.maxInterval - this.minInterval + 1) + this.minInterval;
  }

  private void teleportRandomly() {
    // Skipped entirely when either check fails; the schedule still advances.
    if (!this.mob.ai().B_() && this.mob.bO()) {
      double x = this.mob.dC() + (this.random.nextDouble() - 0.5D) * 32.0D;
      double y = this.mob.dE() + (this.random.nextInt(16) - 8);
      double z = this.mob.dI() + (this.random.nextDouble() - 0.5D) * 32.0D;
      this.mob.randomTeleport(x, y, z, true);
    }
  }
}
