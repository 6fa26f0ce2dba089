// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

public interface FurnaceInventory extends Inventory {
    ItemStack getResult();

    ItemStack getFuel();

    void setFuel(ItemStack stack);

    void setResult(ItemStack stack);
}
