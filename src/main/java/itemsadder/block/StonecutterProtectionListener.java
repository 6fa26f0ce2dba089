/*
 * Stops a stonecutter from giving output for a custom item: clicking the output slot, raw slot 1,
 * while the input slot holds a custom item clears the output to air and closes the inventory. The
 * click itself is not cancelled.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

public class StonecutterProtectionListener
implements ListenerModule {
    @EventHandler(ignoreCancelled=true)
    private void onStonecutterClick(InventoryClickEvent event) {
        if (event.getInventory().getType() != InventoryType.STONECUTTER) {
            return;
        }
        if (event.getRawSlot() != 1) {
            return;
        }
        // Storage slot 0 is the stonecutter's input slot.
        ItemStack ingredient = event.getInventory().getStorageContents()[0];
        if (CustomItem.isCustomItem(ingredient)) {
            event.getInventory().setItem(1, new ItemStack(Material.AIR));
            event.getWhoClicked().closeInventory();
        }
    }
}
