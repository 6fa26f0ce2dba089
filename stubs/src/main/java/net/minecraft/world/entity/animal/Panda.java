// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.animal;

public class Panda extends net.minecraft.world.entity.PathfinderMob {
}
