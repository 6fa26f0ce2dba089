// Stand-in for the game server API (org.bukkit.event.inventory): only what the plug-in calls.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, NUMBER_KEY, CREATIVE, SWAP_OFFHAND;
}
