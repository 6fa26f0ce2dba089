package itemsadder.block;

import itemsadder.m.NmsProvider;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the item adapter of the running server version and a few item helpers built on it.
 */
public final class ItemAdapterHolder {
    private static NbtItemAdapter adapter;

    private ItemAdapterHolder() {
    }

    public static NbtItemAdapter getAdapter() {
        if (adapter == null) {
            adapter = NmsProvider.createInstance(NbtItemAdapter.class);
        }
        return adapter;
    }

    /** The material of a vanilla item name such as "diamond_sword" or "minecraft:diamond_sword". */
    @Nullable
    public static Material matchMaterial(String itemName) {
        if (itemName == null) return null;
        String name = itemName.startsWith("minecraft:") ? itemName.substring("minecraft:".length()) : itemName;
        return Material.matchMaterial(name.toUpperCase(Locale.ROOT));
    }

    /** Shows the stack in a slot of the container the player has open; the slot itself keeps its item. */
    public static void updateItem(Player player, ItemStack stack, int slot) {
        PlayerUtils2.sendSlotItem(player, stack, slot);
    }
}
