// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
