/*
 * Wraps an item stack for repeated checks of its itemsadder NBT compound. The NBT wrapper is built
 * once in the constructor, and only for stacks that carry NBT. Results of the boolean checks are
 * cached in nullable Boolean fields, where null means not yet computed. isCustomBlock reuses a
 * cached isItemsAdder result to skip the registry lookup.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class to wrap item stacks so they
 * can be easier to check
 */
public class CustomItemStack {
    final ItemStack itemStack;

    NItem nbt;

    Boolean hasNbtCached;
    Boolean isItemsAdderCached;
    Boolean isCustomBlockCached;

    public CustomItemStack(ItemStack stack) {
        itemStack = stack;

        // nbt stays null for null, air or tagless stacks, and every check then returns false
        // early.
        if (hasNbtTag()) {
            nbt = new NItem(stack);
        }
    }

    @Nullable
    private String getItemsAdderString(String name) {
        if (nbt.hasKey("itemsadder")) {
            // Returns null when there is no itemsadder compound. Callers must make sure nbt is
            // non-null, as matchesId does through isItemsAdder.
            return nbt.getCompound("itemsadder").getString(name);
        }

        return null;
    }

    public boolean isItemsAdder() {
        if (nbt == null) return false;

        if (isItemsAdderCached == null && hasNbtTag()) {
            isItemsAdderCached = nbt.hasKey("itemsadder");
        }

        // A non-null nbt here means hasNbtTag was true, so the cached value is always set before
        // it is unboxed.
        return isItemsAdderCached;
    }

    public boolean isCustomBlock() {
        if (nbt == null)return false;
        // This shortcut applies only if isItemsAdder already ran and found no compound. Otherwise
        // the lookup runs, and without the compound it uses the id "null:null".
        if (isItemsAdderCached != null && !isItemsAdderCached) return false;

        if (isCustomBlockCached == null) {
            isCustomBlockCached = ItemRegistry.getInstance().getItem(getNamespacedID()) instanceof PlacedCustomBlock;
        }

        return isCustomBlockCached;
    }

    public static boolean hasNbt(ItemStack stack) {
        // Null and AIR stacks give false without reading NBT.
        if (stack == null || stack.getType() == Material.AIR) return false;

        return NItem.hasNBT(stack);
    }

    public boolean hasNbtTag() {
        if (hasNbtCached == null) {
            hasNbtCached = hasNbt(itemStack);
        }
        return hasNbtCached;
    }

    public boolean isSameItem(ItemStack other) {
        if (!isItemsAdder() || !CustomItem.isCustomItem(other))  {
            return false;
        } else {
            return CustomItem.idOf(itemStack).equals(CustomItem.idOf(other));
        }
    }

    public boolean matchesId(String namespacedId) {
        if (!isItemsAdder()) return false;

        return getNamespacedID().equals(namespacedId);
    }

    public String getNamespacedID() {
        // Example: namespace "ns" and id "ruby" give "ns:ruby".
        return getItemsAdderString("namespace") + ":" + getItemsAdderString("id");
    }

    public String getNamespace() {
        return getItemsAdderString("namespace");
    }

    public String getId() {
        return getItemsAdderString("id");
    }
}
