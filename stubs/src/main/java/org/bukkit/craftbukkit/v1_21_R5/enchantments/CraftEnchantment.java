// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.enchantments): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.enchantments;

import net.minecraft.core.Holder;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

public class CraftEnchantment extends Enchantment {
    private final NamespacedKey key;
    private final int maxLevel;

    public CraftEnchantment(NamespacedKey key, int maxLevel) {
        this.key = key;
        this.maxLevel = maxLevel;
    }

    public static Holder<net.minecraft.world.item.enchantment.Enchantment> bukkitToMinecraftHolder(Enchantment bukkit) {
        return Holder.direct(new net.minecraft.world.item.enchantment.Enchantment());
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public String toString() {
        return "CraftEnchantment[" + key + "]";
    }
}
