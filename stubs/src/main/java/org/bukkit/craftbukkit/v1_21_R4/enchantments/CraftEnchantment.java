// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R4.enchantments;

public class CraftEnchantment {
    public static net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> bukkitToMinecraftHolder(org.bukkit.enchantments.Enchantment enchantment) {
        return org.bukkit.craftbukkit.v1_21_R5.enchantments.CraftEnchantment.bukkitToMinecraftHolder(enchantment);
    }
}
