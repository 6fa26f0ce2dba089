// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R2.potion;

public class CraftPotionEffectType {
    public static net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> bukkitToMinecraftHolder(org.bukkit.potion.PotionEffectType type) {
        return org.bukkit.craftbukkit.v1_21_R5.potion.CraftPotionEffectType.bukkitToMinecraftHolder(type);
    }
}
