// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /** The server-side holder of the container, if any. */
    default org.bukkit.inventory.InventoryHolder getOwner() { return null; }
}
