// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0]);
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient of(ItemStack... items) { return new Ingredient(items.clone()); }

    public ItemStack[] getItems() { return items; }
    public boolean isEmpty() { return items.length == 0; }

    public boolean test(ItemStack stack) {
        for (ItemStack item : items) {
            if (ItemStack.isSameItem(item, stack)) return true;
        }
        return items.length == 0 && stack.isEmpty();
    }
}
