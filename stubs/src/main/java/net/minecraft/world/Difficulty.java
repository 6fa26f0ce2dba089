// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
