// Stand-in for the game server API (org.bukkit.event.inventory): only what the plug-in calls.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PLACE_ALL, MOVE_TO_OTHER_INVENTORY, HOTBAR_SWAP, PICKUP_ALL;
}
