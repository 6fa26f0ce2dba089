// Stand-in for the game server API (org.bukkit.event.block): only what the plug-in calls.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class BlockMultiPlaceEvent extends BlockPlaceEvent {
    private List<BlockState> replacedBlockStates;
    private static final HandlerList handlers = new HandlerList();

    public BlockMultiPlaceEvent(List<BlockState> replacedBlockStates, Block clicked, ItemStack itemInHand, Player thePlayer, boolean canBuild) {
        super(replacedBlockStates.get(0).getBlock(), replacedBlockStates.get(0), clicked, itemInHand, thePlayer, canBuild);
        this.replacedBlockStates = replacedBlockStates;
    }

    public List<BlockState> getReplacedBlockStates() {
        return replacedBlockStates;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
