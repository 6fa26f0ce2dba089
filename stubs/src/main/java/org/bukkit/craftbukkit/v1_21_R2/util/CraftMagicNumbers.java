// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_21_R2.util;

public class CraftMagicNumbers {
    public static net.minecraft.world.level.block.Block getBlock(org.bukkit.Material material) {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.getValue(net.minecraft.resources.ResourceLocation.withDefaultNamespace(material.getKey().getKey()));
    }

    public static net.minecraft.world.item.Item getItem(org.bukkit.Material material) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(net.minecraft.resources.ResourceLocation.withDefaultNamespace(material.getKey().getKey()));
    }

    public static org.bukkit.Material getMaterial(net.minecraft.world.level.block.Block block) {
        net.minecraft.resources.ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block);
        return key == null ? org.bukkit.Material.AIR : org.bukkit.Material.matchMaterial(key.getPath());
    }
}
