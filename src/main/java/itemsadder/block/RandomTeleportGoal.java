/*
 * Mob AI goal that teleports a pathfinder mob to a random nearby spot, then waits a random delay
 * before it can do so again. canUse compares the mob's tick count with the scheduled tick, and
 * start teleports and then reschedules.
 */
package itemsadder.block;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

class RandomTeleportGoal extends Goal {
    final PathfinderMob mob;
    final int maxDelay;
    final int minDelay;
    private final RandomSource random;
    private int nextTeleportTick = 0;

    RandomTeleportGoal(MobControl customMobGoals, PathfinderMob mob, int maxDelay, int minDelay) {
        this.mob = mob;
        this.maxDelay = maxDelay;
        this.minDelay = minDelay;
        this.random = this.mob.getRandom();
    }

    @Override
    public boolean canUse() {
        return mob.tickCount >= nextTeleportTick;
    }

    @Override
    public void start() {
        teleportRandomly();
        scheduleNextTeleport();
    }

    private void scheduleNextTeleport() {
        // The delay is uniform from minDelay to maxDelay inclusive, and maxDelay must be at least
        // minDelay or nextInt throws; for example, min 20 and max 100 give nextInt(81)+20, which
        // is 20 to 100 ticks.
        nextTeleportTick = mob.tickCount + random.nextInt(this.maxDelay - this.minDelay + 1) + this.minDelay;
    }

    private void teleportRandomly() {
        if (!mob.level().isClientSide() && mob.isAlive()) {
            double x = mob.getX() + (random.nextDouble() - 0.5D) * 32.0D;
            // Horizontal offsets span ±16 blocks, and the vertical offset runs from -8 to +7.
            double y = mob.getY() + (random.nextInt(16) - 8D);
            double z = mob.getZ() + (random.nextDouble() - 0.5D) * 32.0D;

            mob.randomTeleport(x, y, z, true);
        }
    }
}
