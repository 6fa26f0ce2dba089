// Stand-in for the game server API (org.bukkit.block): only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.inventory.ItemStack;

public interface Jukebox extends TileState {
    boolean isPlaying();

    ItemStack getRecord();
}
