/*
 * A BlockBreakEvent subtype; EventRegistrar.isCustomBlockBreak reports it as custom because its
 * class is not exactly BlockBreakEvent.
 */
package itemsadder.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;

public class CustomBlockBreakEvent2 extends BlockBreakEvent {
    public CustomBlockBreakEvent2(Block theBlock, Player player) {
        super(theBlock, player);
    }
}
