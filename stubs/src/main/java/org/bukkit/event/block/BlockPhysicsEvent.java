// Stand-in for the game server API (org.bukkit.event.block): only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockPhysicsEvent extends BlockEvent implements Cancellable {
    private BlockData changed;
    private Block sourceBlock;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public BlockPhysicsEvent(Block block, BlockData changed, Block sourceBlock) {
        super(block);
        this.changed = changed;
        this.sourceBlock = sourceBlock;
    }

    public Block getSourceBlock() {
        return sourceBlock;
    }

    public Material getChangedType() {
        return changed.getMaterial();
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
