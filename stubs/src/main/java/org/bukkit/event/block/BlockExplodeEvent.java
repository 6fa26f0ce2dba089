// Stand-in for the game server API (org.bukkit.event.block): only what the plug-in's block-data library calls.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockExplodeEvent extends BlockEvent {
    private final List<Block> blocks;
    private static final HandlerList handlers = new HandlerList();

    public BlockExplodeEvent(Block what, List<Block> blocks) {
        super(what);
        this.blocks = blocks;
    }

    public List<Block> blockList() {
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
