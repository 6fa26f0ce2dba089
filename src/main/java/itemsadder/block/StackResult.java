/*
 * Supplies a recipe result by cloning the stored stack, so edits to returned stacks leave it
 * unchanged.
 */
package itemsadder.block;

import org.bukkit.inventory.ItemStack;

public class StackResult extends ResultSupplier2 {
    private final ItemStack stack;

    public StackResult(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public ItemStack createResult() {
        return this.stack.clone();
    }
}
