// Stand-in for the game server API (com.destroystokyo.paper.event.inventory): only what the plug-in calls.
package com.destroystokyo.paper.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.PrepareInventoryResultEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareGrindstoneEvent extends PrepareInventoryResultEvent {
    private static final HandlerList handlers = new HandlerList();

    public PrepareGrindstoneEvent(InventoryView inventory, ItemStack result) {
        super(inventory, result);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
