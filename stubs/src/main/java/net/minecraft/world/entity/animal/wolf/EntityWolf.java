// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.animal.wolf;

public class EntityWolf extends net.minecraft.world.entity.TamableAnimal {
}
