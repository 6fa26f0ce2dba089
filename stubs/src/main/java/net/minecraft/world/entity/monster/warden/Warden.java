// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.monster.warden;

public class Warden extends net.minecraft.world.entity.monster.Monster {
}
