// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

public interface SmithingInventory extends Inventory {
    ItemStack getResult();

    void setResult(ItemStack newResult);
}
