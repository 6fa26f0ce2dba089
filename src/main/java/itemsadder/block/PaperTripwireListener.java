/*
 * Paper-only handler that stops a cached custom tripwire from being destroyed and re-places it one
 * tick later. Tripwires with no cached id, or with an id no registered custom block matches, are
 * destroyed as usual.
 */
package itemsadder.block;

import com.destroystokyo.paper.event.block.BlockDestroyEvent;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.Nullable;

public class PaperTripwireListener implements Listener {

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    private void onBlockDestroy(BlockDestroyEvent event) {
        Block block = event.getBlock();

        if (block.getType() == Material.TRIPWIRE) {
            @Nullable String blockID = ItemRegistry.getInstance().getRegionCache(block).getCustomBlockId(block);

            if (blockID == null) return;

            PlacedCustomBlock customBlock = ItemRegistry.getInstance().getBlockItemById(blockID);
            if (customBlock == null) return;
            event.setCancelled(true);

            SchedulerUtils.runSyncLater(() -> customBlock.placeSimple(block), 1L);
        }
    }
}
