// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
package org.bukkit;

public enum TreeType {
    TREE, BROWN_MUSHROOM, RED_MUSHROOM;
}
