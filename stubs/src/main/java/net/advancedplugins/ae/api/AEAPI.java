// Stand-in for AdvancedEnchantments (net.advancedplugins.ae): its API. The enchantments are added with
// addEnchantment(id); an applied one is kept in the item's persistent data as "ae_enchantment:<id>" = level.
package net.advancedplugins.ae.api;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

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
        ItemStack result = item.clone();
        ItemMeta meta = result.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey("ae_enchantment", id.toLowerCase()), PersistentDataType.INTEGER, level);
        result.setItemMeta(meta);
        return result;
    }
}
