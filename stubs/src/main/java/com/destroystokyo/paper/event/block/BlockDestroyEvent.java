// Stand-in for the game server API (com.destroystokyo.paper.event.block): only what the plug-in calls.
package com.destroystokyo.paper.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockEvent;

public class BlockDestroyEvent extends BlockEvent implements Cancellable {
    private BlockData newState;
    private boolean willDrop;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public BlockDestroyEvent(Block block, BlockData newState, boolean willDrop) {
        super(block);
        this.newState = newState;
        this.willDrop = willDrop;
    }

    public BlockData getNewState() {
        return newState;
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
}
