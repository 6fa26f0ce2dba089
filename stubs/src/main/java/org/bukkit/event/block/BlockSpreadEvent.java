// Stand-in for the game server API (org.bukkit.event.block): only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockSpreadEvent extends BlockEvent implements Cancellable {
    private Block source;
    private BlockState newState;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public BlockSpreadEvent(Block block, Block source, BlockState newState) {
        super(block);
        this.source = source;
        this.newState = newState;
    }

    public Block getSource() {
        return source;
    }

    public BlockState getNewState() {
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
