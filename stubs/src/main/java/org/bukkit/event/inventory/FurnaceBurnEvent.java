// Stand-in for the game server API (org.bukkit.event.inventory): only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.ItemStack;

public class FurnaceBurnEvent extends BlockEvent implements Cancellable {
    private ItemStack fuel;
    private int burnTime;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public FurnaceBurnEvent(Block furnace, ItemStack fuel, int burnTime) {
        super(furnace);
        this.fuel = fuel;
        this.burnTime = burnTime;
    }

    public ItemStack getFuel() {
        return fuel;
    }

    public void setBurnTime(int burnTime) {
        this.burnTime = burnTime;
    }

    private boolean burning = true;

    public void setBurning(boolean burning) {
        this.burning = burning;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public int getBurnTime() {
        return burnTime;
    }
}
