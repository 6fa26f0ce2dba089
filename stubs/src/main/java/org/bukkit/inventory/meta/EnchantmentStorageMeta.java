// Stand-in for the game server API (org.bukkit.inventory.meta): only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.Map;
import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {
    boolean hasStoredEnchant(Enchantment ench);

    Map<Enchantment, Integer> getStoredEnchants();

    @Override
    EnchantmentStorageMeta clone();
}
