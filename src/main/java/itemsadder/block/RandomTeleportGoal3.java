/*
 * A goal that teleports a pathfinding mob to a random nearby spot, then waits a random delay
 * between minDelay and maxDelay before it may fire again, measured against the mob's af counter.
 */
package itemsadder.block;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

class RandomTeleportGoal3 extends Goal {
    private final RandomSource random;
    final PathfinderMob mob;
    final int maxDelay;
    final int minDelay;
    /**
     * Starts at 0, so the first teleport can happen as soon as af is non-negative.
     */
    private int nextTeleportTick = 0;

    RandomTeleportGoal3(MobAiRegistry mobAiRegistry, PathfinderMob mob, int maxDelay, int minDelay) {
        this.mob = mob;
        this.maxDelay = maxDelay;
        this.minDelay = minDelay;
        this.random = this.mob.dY();
    }

    public boolean canUse() {
        return this.mob.af >= this.nextTeleportTick;
    }

    public void start() {
        this.teleportRandomly();
        this.updateNextTeleportTick();
    }

    private void updateNextTeleportTick() {
        // nextInt needs a positive bound, so maxDelay must be at least minDelay; for example min
        // 20 and max 60 draws 0 to 40 and adds 20, giving 20 to 60.
        this.nextTeleportTick = this.mob.af + this.random.nextInt(this.maxDelay - this.minDelay + 1) + this.minDelay;
    }

    private void teleportRandomly() {
        if (!this.mob.dV().B_() && this.mob.bL()) {
            // Random spot within 16 blocks horizontally and 8 vertically
            double d0 = this.mob.getX() + (this.random.nextDouble() - 0.5) * 32.0;
            double d1 = this.mob.dC() + (double)(this.random.nextInt(16) - 8);
            double d2 = this.mob.dG() + (this.random.nextDouble() - 0.5) * 32.0;
            this.mob.randomTeleport(d0, d1, d2, true);
        }

    }
}
