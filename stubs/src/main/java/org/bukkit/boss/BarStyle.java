// Stand-in for the game server API (org.bukkit.boss): only what the plug-in calls.
package org.bukkit.boss;

public enum BarStyle {
    SOLID, SEGMENTED_6, SEGMENTED_20;
}
