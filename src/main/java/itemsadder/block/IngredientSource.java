package itemsadder.block;

import org.bukkit.inventory.ItemStack;

/**
 * Where a recipe ingredient comes from: a vanilla material, an exact stack or a custom item.
 */
public interface IngredientSource {
    /** A new stack of the ingredient, amount 1. */
    ItemStack createResult();
}
