// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.util): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import org.bukkit.Material;

/** Game block and item of a Material, through the game's registries (by name), and back. */
public final class CraftMagicNumbers {
    private CraftMagicNumbers() {
    }

    public static Block getBlock(Material material) {
        return material == null || !material.isBlock() ? null
            : BuiltInRegistries.BLOCK.getValue(ResourceLocation.withDefaultNamespace(material.getKey().getKey()));
    }

    public static Item getItem(Material material) {
        return material == null || !material.isItem() ? null
            : BuiltInRegistries.ITEM.getValue(ResourceLocation.withDefaultNamespace(material.getKey().getKey()));
    }

    public static Material getMaterial(Block block) {
        Material m = block == null ? null : Material.matchMaterial(BuiltInRegistries.BLOCK.getKey(block).getPath());
        return m == null ? Material.AIR : m;
    }

    public static Material getMaterial(Item item) {
        Material m = item == null ? null : Material.matchMaterial(BuiltInRegistries.ITEM.getKey(item).getPath());
        return m == null ? Material.AIR : m;
    }
}
