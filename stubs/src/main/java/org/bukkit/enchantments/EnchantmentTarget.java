// Stand-in for the game server API (org.bukkit.enchantments): only what the plug-in calls.
package org.bukkit.enchantments;

import org.bukkit.Material;

public enum EnchantmentTarget {
    ARMOR {
        @Override
        public boolean includes(Material item) {
            String n = item.name();
            return n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS");
        }
    };

    public abstract boolean includes(Material item);
}
