// Stand-in for the game server API (org.bukkit.plugin): only what the plug-in calls.
package org.bukkit.plugin;

/** Priority of a service registered with the services manager. */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
