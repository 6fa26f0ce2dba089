/*
 * Teleports a pathfinder mob to a random nearby spot, then waits a random delay between
 * minInterval and maxInterval. canUse compares the mob's af value with nextTeleportTime, and start
 * teleports before setting the next deadline.
 */
package itemsadder.block;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

class RandomTeleportGoal2 extends Goal {
    /**
     * Starts at 0, so the first check passes once af is at least 0.
     */
    private int nextTeleportTime = 0;
    final PathfinderMob mob;
    final int maxInterval;
    final int minInterval;
    private final RandomSource random;

    RandomTeleportGoal2(MobControl plugin, PathfinderMob mob, int maxInterval, int minInterval) {
        this.mob = mob;
        this.maxInterval = maxInterval;
        this.minInterval = minInterval;
        this.random = this.mob.dZ();
    }

    public boolean canUse() {
        return this.mob.af >= this.nextTeleportTime;
    }

    public void start() {
        teleportRandomly();
        resetTeleportCooldown();
    }

    private void resetTeleportCooldown() {
        // Requires maxInterval >= minInterval. For example, min 20 and max 60 give nextInt(41) +
        // 20, a delay from 20 to 60 inclusive.
        this.nextTeleportTime = mob.af + random.nextInt((maxInterval - minInterval) + 1) + minInterval;
    }

    private void teleportRandomly() {
        if (!this.mob.dW().B_() && this.mob.bL()) {
            // Offsets reach 16 either way on two axes and -8 to +7 on the middle one, added to
            // dB(), dD() and dH().
            double x = this.mob.dB() + (this.random.nextDouble() - 0.5) * 32.0;
            double y = this.mob.dD() + (double)(this.random.nextInt(16) - 8);
            double z = this.mob.dH() + (this.random.nextDouble() - 0.5) * 32.0;
            this.mob.randomTeleport(x, y, z, true);
        }
    }
}
