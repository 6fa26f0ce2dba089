/*
 * A BlockPlaceEvent subtype that passes every constructor argument straight to the superclass;
 * EventRegistrar.isCustomBlockPlace reports it as custom because its class is neither
 * BlockPlaceEvent nor BlockMultiPlaceEvent.
 */
package itemsadder.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

public class CustomBlockPlaceEvent2 extends BlockPlaceEvent {
    public CustomBlockPlaceEvent2(Block blockPlaced, BlockState replacedBlockState, Block placedAgainst, ItemStack itemInHand, Player thePlayer, boolean canBuild) {
        super(blockPlaced, replacedBlockState, placedAgainst, itemInHand, thePlayer, canBuild);
    }
}
