// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.recipe.CraftingBookCategory;

public abstract class CraftingRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    protected ItemStack output;
    private String group = "";
    private CraftingBookCategory category = CraftingBookCategory.MISC;

    protected CraftingRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.output = result.clone();
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return output.clone();
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public CraftingBookCategory getCategory() {
        return category;
    }

    public void setCategory(CraftingBookCategory category) {
        this.category = category;
    }
}
