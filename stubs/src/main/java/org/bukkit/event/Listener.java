// Stand-in for the game server API (org.bukkit.event): only what the plug-in calls.
package org.bukkit.event;

public interface Listener {
}
