// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.animal.sheep;

public class EntitySheep extends net.minecraft.world.entity.PathfinderMob {
}
