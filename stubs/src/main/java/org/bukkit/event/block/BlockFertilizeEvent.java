// Stand-in for the game server API (org.bukkit.event.block): only what the plug-in's block-data library calls.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.HandlerList;

public class BlockFertilizeEvent extends BlockEvent {
    private final List<BlockState> blocks;
    private static final HandlerList handlers = new HandlerList();

    public BlockFertilizeEvent(Block theBlock, List<BlockState> blocks) {
        super(theBlock);
        this.blocks = blocks;
    }

    public List<BlockState> getBlocks() {
        return blocks;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
