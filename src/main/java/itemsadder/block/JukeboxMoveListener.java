/*
 * Watches inventory moves into jukebox inventories and, when the target block already holds custom
 * disc data, ejects that disc through the shared JukeboxDiscListener's dropDisc.
 */
package itemsadder.block;

import org.bukkit.block.Block;
import org.bukkit.block.Jukebox;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;

class JukeboxMoveListener implements ListenerModule {
    final JukeboxDiscListener hub;
    JukeboxMoveListener(JukeboxDiscListener hub) {
        this.hub = hub;
    }

    /**
     * Runs at HIGHEST priority and skips cancelled moves; the move event itself is never cancelled
     * here.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    private void onInventoryMove(InventoryMoveItemEvent event) {
        if (event.getDestination().getType() == InventoryType.JUKEBOX) {
            Jukebox jukebox = (Jukebox) event.getDestination().getHolder();
            Block block = jukebox.getBlock();
            RegionCache blockData = ItemRegistry.getInstance().getRegionCache(block);
            if (blockData.getBlockStringData(block) != null)
                hub.dropDisc(block, blockData);
        }
    }
}
