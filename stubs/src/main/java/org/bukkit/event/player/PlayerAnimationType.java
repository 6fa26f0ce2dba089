// Stand-in for the game server API (org.bukkit.event.player): only what the plug-in calls.
package org.bukkit.event.player;

public enum PlayerAnimationType {
    ARM_SWING;
}
