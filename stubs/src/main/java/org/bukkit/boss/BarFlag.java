// Stand-in for the game server API (org.bukkit.boss): only what the plug-in calls.
package org.bukkit.boss;

public enum BarFlag {
    DARKEN_SKY;
}
