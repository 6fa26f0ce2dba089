package dev.lone.itemsadder.api;

import itemsadder.block.CustomItem;

import org.bukkit.inventory.ItemStack;

/**
 * A custom item as other plug-ins and scripts see it: the item definition plus its own stack, so
 * changes to the stack (amount …) stay on this object.
 */
public class CustomStack {
    private final CustomItem internal;
    private final ItemStack itemStack;

    private CustomStack(CustomItem internal) {
        this.internal = internal;
        this.itemStack = internal.getItemStack();
    }

    public static CustomStack fromInternal(CustomItem internal) {
        return new CustomStack(internal);
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public CustomItem internal() {
        return internal;
    }
}
