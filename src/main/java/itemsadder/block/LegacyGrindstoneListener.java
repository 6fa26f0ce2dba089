/*
 * Rebuilds grindstone output from inventory clicks, for servers where no prepare event class
 * exists, and does nothing while Main.customCraftingPresent is set. It writes the shared handler's
 * output straight into slot 2 of the grindstone inventory.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class LegacyGrindstoneListener
implements Listener {
    @EventHandler(ignoreCancelled=true)
    private void onInventoryClick(InventoryClickEvent event) {
        if (Main.customCraftingPresent) {
            return;
        }
        if (event.getInventory().getType() == InventoryType.GRINDSTONE) {
            Inventory inventory = event.getInventory();
            int slot = event.getSlot();
            if (ItemUtils.isTopInventoryClick(event)) {
                // Clicks in the top inventory outside the two input slots, such as on the output
                // slot, are handled at once.
                if (slot != 0 && slot != 1) {
                    GrindstoneListener.handleGrindstone(event, resultStack -> inventory.setItem(2, (ItemStack)resultStack));
                } else {
                    // Input slots change only after the click has been processed.
                    SchedulerUtils.runSyncLater(() -> GrindstoneListener.handleGrindstone(event, resultStack -> inventory.setItem(2, (ItemStack)resultStack)), 5L);
                }
            } else if (event.getClick() == ClickType.SHIFT_RIGHT || event.getClick() == ClickType.SHIFT_LEFT) {
                // A shift-click in the player's inventory can move an item into an input slot, so
                // the output is recomputed after the same delay of 5 that input clicks use.
                SchedulerUtils.runSyncLater(() -> GrindstoneListener.handleGrindstone(event, resultStack -> inventory.setItem(2, (ItemStack)resultStack)), 5L);
            }
        }
    }
}
