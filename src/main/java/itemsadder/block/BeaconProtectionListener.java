/*
 * Stops custom items from going into a beacon's payment slot, raw slot 0, by cancelling clicks,
 * shift-moves and drags that would put them there. Events that are already cancelled are skipped.
 */
package itemsadder.block;

import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;

public class BeaconProtectionListener
implements ListenerModule {
    @EventHandler(ignoreCancelled=true)
    private void onBeaconClick(InventoryClickEvent event) {
        if (event.getInventory().getType() != InventoryType.BEACON) {
            return;
        }
        if (event.getRawSlot() == 0) {
            if (CustomItem.isCustomItem(event.getCursor())) {
                event.setCancelled(true);
            }
        } else if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY && CustomItem.isCustomItem(event.getCurrentItem())) {
            // Any shift-move of a custom item from a slot other than 0 is cancelled here, whether
            // it starts in the beacon or in the player's inventory.
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled=true)
    private void onBeaconDrag(InventoryDragEvent event) {
        if (event.getInventory().getType() != InventoryType.BEACON) {
            return;
        }
        // Both the cursor after the drag and the cursor before it are checked, so any drag that
        // touches slot 0 with a custom item on either one is cancelled.
        if (event.getRawSlots().contains(0) && (CustomItem.isCustomItem(event.getCursor()) || CustomItem.isCustomItem(event.getOldCursor()))) {
            event.setCancelled(true);
        }
    }
}
