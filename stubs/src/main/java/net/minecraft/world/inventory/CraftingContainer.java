// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public interface CraftingContainer extends Container {
    int getWidth();

    int getHeight();
}
