// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.ai.goal;

public class RangedCrossbowAttackGoal<T extends net.minecraft.world.entity.Mob> extends Goal {
}
