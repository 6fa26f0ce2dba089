// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.ambient;

public class Bat extends net.minecraft.world.entity.Mob {
}
