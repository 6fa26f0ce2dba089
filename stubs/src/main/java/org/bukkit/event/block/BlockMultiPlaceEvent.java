// Stand-in for the game server API (org.bukkit.event.block): only what the plug-in calls.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BlockMultiPlaceEvent extends BlockPlaceEvent {
    private List<BlockState> replacedBlockStates;

    public BlockMultiPlaceEvent(List<BlockState> replacedBlockStates, Block clicked, ItemStack itemInHand, Player thePlayer, boolean canBuild) {
        super(replacedBlockStates.get(0).getBlock(), replacedBlockStates.get(0), clicked, itemInHand, thePlayer, canBuild);
        this.replacedBlockStates = replacedBlockStates;
    }
}
