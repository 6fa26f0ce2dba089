package itemsadder.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A merchant trade redirected to another trade index: the merchant inventory and the two input
 * stacks of the trade first selected.
 */
public class InventorySlotState {
    public final Inventory inventory;
    public final int slot;
    public final ItemStack oldItem;
    @Nullable public final ItemStack newItem;

    public InventorySlotState(Inventory inventory, int slot, ItemStack oldItem, @Nullable ItemStack newItem) {
        this.inventory = inventory;
        this.slot = slot;
        this.oldItem = oldItem;
        this.newItem = newItem;
    }
}
