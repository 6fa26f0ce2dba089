// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.animal.horse;

public class Donkey extends net.minecraft.world.entity.PathfinderMob {
}
