/*
 * Supplies a recipe result by building the wrapped custom item's stack with getItemStackImpl on
 * each call.
 */
package itemsadder.block;

import org.bukkit.inventory.ItemStack;

public class CustomItemResult extends ResultSupplier2 {
    private final CustomItem customItem;

    public CustomItemResult(CustomItem item) {
        this.customItem = item;
    }

    public CustomItem getCustomItem() {
        return this.customItem;
    }

    @Override
    public ItemStack createResult() {
        return this.customItem.getItemStackImpl();
    }
}
