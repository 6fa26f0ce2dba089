// Stand-in for the game server API (org.bukkit.block.data): only what the plug-in calls.
package org.bukkit.block.data;

public interface Levelled extends BlockData {
    int getLevel();

    void setLevel(int level);

    int getMaximumLevel();
}
