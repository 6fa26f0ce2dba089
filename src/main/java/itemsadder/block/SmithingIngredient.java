/*
 * Wraps one smithing recipe input, given as a Material, a CustomItem or an ItemStack, and holds a
 * sample stack plus the Bukkit RecipeChoice that matches it. Only a CustomItem also records its
 * namespaced id, which matching then uses instead of the stack.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;

public class SmithingIngredient {
    final RecipeChoice recipeChoice;
    final ItemStack itemStack;
    String itemKey;

    public SmithingIngredient(Object globalID) {
        // Materials match by type, while stacks and custom items match by exact stack. A null
        // argument reaches getClass and throws NullPointerException; any other type throws
        // IllegalArgumentException.
        if (globalID instanceof Material) {
            this.itemStack = new ItemStack((Material)globalID);
            this.recipeChoice = new RecipeChoice.MaterialChoice((Material)globalID);
        } else if (globalID instanceof CustomItem) {
            final CustomItem customItem = (CustomItem)globalID;
            this.itemStack = customItem.getItemStack();
            this.recipeChoice = new RecipeChoice.ExactChoice(this.itemStack);
            this.itemKey = customItem.namespacedId;
        } else if (globalID instanceof ItemStack) {
            this.itemStack = (ItemStack)globalID;
            this.recipeChoice = new RecipeChoice.ExactChoice((ItemStack)globalID);
        } else {
            throw new IllegalArgumentException("Invalid ingredient type: " + globalID.getClass().getName());
        }
    }

    public ItemStack getItem() {
        return this.itemStack;
    }

    public boolean matchesItemKey(String itemKey) {
        return itemKey.equals(this.itemKey);
    }

    public boolean hasItemKey() {
        return this.itemKey != null;
    }
}
