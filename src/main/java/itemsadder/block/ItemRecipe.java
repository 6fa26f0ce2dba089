/*
 * Crafting-table recipe built from a result stack, adding nothing to its parent.
 */
package itemsadder.block;

import org.bukkit.inventory.ItemStack;

public class ItemRecipe extends CraftingTableRecipe {
    public ItemRecipe(ItemStack stack) {
        super(stack);
    }
}
