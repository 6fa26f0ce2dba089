// Stand-in for the game server API (org.bukkit.inventory.meta): only what the plug-in calls.
package org.bukkit.inventory.meta;

public interface Repairable extends ItemMeta {
    boolean hasRepairCost();

    int getRepairCost();

    void setRepairCost(int cost);

    @Override
    Repairable clone();
}
