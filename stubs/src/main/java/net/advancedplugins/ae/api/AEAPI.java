// Stand-in for AdvancedEnchantments (net.advancedplugins.ae): its API. The enchantments are added with
// addEnchantment(id); an applied one is kept in the item's NBT as "ae_enchantment_<id>" = level.
package net.advancedplugins.ae.api;

import beer.devs.fastnbt.nms.nbt.NItem;
import org.bukkit.inventory.ItemStack;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AEAPI {
    private static final Set<String> ENCHANTMENTS = ConcurrentHashMap.newKeySet();

    private AEAPI() {
    }

    public static void addEnchantment(String id) {
        ENCHANTMENTS.add(id.toLowerCase());
    }

    public static boolean isAnEnchantment(String id) {
        return ENCHANTMENTS.contains(id.toLowerCase());
    }

    /** Gives a copy of the item with the enchantment applied. */
    public static ItemStack applyEnchant(String id, int level, ItemStack item) {
        if (!isAnEnchantment(id)) {
            throw new IllegalArgumentException("Unknown enchantment " + id);
        }
        NItem result = new NItem(item.clone());
        result.setInt("ae_enchantment_" + id.toLowerCase(), level);
        result.save();
        return result.getItem();
    }
}
