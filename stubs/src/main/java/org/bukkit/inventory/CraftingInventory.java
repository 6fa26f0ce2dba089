// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {
    ItemStack getResult();

    ItemStack[] getMatrix();

    void setResult(ItemStack newResult);

    void setMatrix(ItemStack[] contents);

    Recipe getRecipe();
}
