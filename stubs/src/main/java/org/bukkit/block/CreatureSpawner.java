// Stand-in for the game server API (org.bukkit.block): only what the plug-in calls.
package org.bukkit.block;

public interface CreatureSpawner extends TileState {
}
