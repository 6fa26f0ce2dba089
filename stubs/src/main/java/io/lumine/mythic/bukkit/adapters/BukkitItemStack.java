// Stand-in for MythicMobs (io.lumine.mythic): the base of its server item stacks.
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import org.bukkit.inventory.ItemStack;

public abstract class BukkitItemStack implements AbstractItemStack {
    protected final ItemStack item;

    protected BukkitItemStack(ItemStack item) {
        this.item = item;
    }

    public ItemStack build() {
        return item;
    }
}
