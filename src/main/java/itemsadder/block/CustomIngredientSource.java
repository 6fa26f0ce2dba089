package itemsadder.block;

import org.bukkit.inventory.ItemStack;

/**
 * An ingredient that must be a given custom item.
 */
public class CustomIngredientSource implements IngredientSource {
    private final CustomItem customItem;

    public CustomIngredientSource(CustomItem customItem) {
        this.customItem = customItem;
    }

    public CustomItem getCustomItem() {
        return this.customItem;
    }

    @Override
    public ItemStack createResult() {
        return this.customItem.getItemStack();
    }
}
