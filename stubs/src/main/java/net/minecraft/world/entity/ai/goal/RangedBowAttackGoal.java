// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.ai.goal;

public class RangedBowAttackGoal <T extends net.minecraft.world.entity.monster.Monster> extends Goal {
    private final T mob;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
    }
}
