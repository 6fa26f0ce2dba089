// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this(mob, mustSee);
    }

    protected double getFollowDistance() { return 16.0; }

    protected boolean canAttack(LivingEntity target, TargetingConditions conditions) {
        return target != null && conditions.test(mob, target);
    }
}
