package itemsadder.block;

import org.bukkit.inventory.ItemStack;

/**
 * An ingredient matched as this exact stack (meta included).
 */
public class ExactIngredientSource implements IngredientSource {
    public final ItemStack stack;

    public ExactIngredientSource(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public ItemStack createResult() {
        ItemStack copy = this.stack.clone();
        copy.setAmount(1);
        return copy;
    }
}
