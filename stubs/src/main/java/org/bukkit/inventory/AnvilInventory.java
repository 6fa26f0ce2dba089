// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {
    int getRepairCost();

    void setRepairCost(int levels);

    ItemStack getResult();
}
