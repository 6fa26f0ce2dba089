// Stand-in for the game server API (org.bukkit.block.data): only what the plug-in calls.
package org.bukkit.block.data;

public interface Ageable extends BlockData {
    int getAge();

    int getMaximumAge();
}
