/*
 * AI goal that moves the mob to a random nearby spot and then schedules the next attempt after a
 * random interval, measured against the mob's FLAG_FALL_FLYING value. canUse compares that value
 * with nextTeleportTick, and start teleports and then reschedules. teleport does nothing when
 * mob.ai().B_() is true or mob.bO() is false.
 */
package itemsadder.block;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

class RandomTeleportGoal5 extends Goal {
    /**
     * Starting at 0 lets canUse pass on the first check whenever FLAG_FALL_FLYING is not negative.
     */
    private int nextTeleportTick = 0;
    private final RandomSource random;
    final PathfinderMob mob;
    final int maxInterval;
    final int minInterval;
    RandomTeleportGoal5(final GoalRegistry registry, final PathfinderMob mob, final int maxInterval, final int minInterval) {
        this.mob = mob;
        this.maxInterval = maxInterval;
        this.minInterval = minInterval;
        this.random = mob.ec();
    }

    @Override
    public boolean canUse() {
        return this.mob.FLAG_FALL_FLYING >= this.nextTeleportTick;
    }

    @Override
    public void start() {
        this.teleport();
        // The reschedule runs even when teleport skipped the jump or the jump failed, so the next
        // attempt always waits a full interval.
        this.scheduleNext();
    }

    private void scheduleNext() {
        // nextInt(maxInterval - minInterval + 1) gives 0 up to max minus min, so adding
        // minInterval lands in [minInterval, maxInterval]. Example: min 20 and max 60 give
        // nextInt(41), which yields an offset from 20 to 60.
        this.nextTeleportTick = this.mob.FLAG_FALL_FLYING + this.random.nextInt(this.maxInterval - this.minInterval + 1) + this.minInterval;
    }

    private void teleport() {
        if (this.mob.ai().B_() || !this.mob.bO()) return;
        // The x and z offsets span plus or minus 16 (a centred random times 32), and the y offset
        // spans -8 to 7 from nextInt(16) - 8.
        double x = this.mob.dC() + (this.random.nextDouble() - 0.5) * 32.0;
        double y = this.mob.dE() + (this.random.nextInt(16) - 8);
        double z = this.mob.dI() + (this.random.nextDouble() - 0.5) * 32.0;
        this.mob.randomTeleport(x, y, z, true);
    }

}
