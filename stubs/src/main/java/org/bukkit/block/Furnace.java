// Stand-in for the game server API (org.bukkit.block): only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.InventoryHolder;

public interface Furnace extends TileState, InventoryHolder {
    @Override
    FurnaceInventory getInventory();
}
