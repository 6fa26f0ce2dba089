// Stand-in for the game server API (org.bukkit.inventory.recipe): only what the plug-in calls.
package org.bukkit.inventory.recipe;

public enum CraftingBookCategory {
    BUILDING, EQUIPMENT, MISC;
}
