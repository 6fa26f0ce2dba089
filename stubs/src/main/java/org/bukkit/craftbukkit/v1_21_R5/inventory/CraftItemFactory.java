// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.inventory): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemFactory implements ItemFactory {
    private static final CraftItemFactory INSTANCE = new CraftItemFactory();

    private CraftItemFactory() {
    }

    public static CraftItemFactory instance() {
        return INSTANCE;
    }

    private static CraftMetaItem newMeta(Material material) {
        if (material == null || material.isAir()) return null;
        String n = material.name();
        if (n.startsWith("LEATHER_") && !n.equals("LEATHER")) return new CraftMetaItem.CraftMetaLeatherArmor();
        if (n.endsWith("POTION") || n.equals("TIPPED_ARROW")) return new CraftMetaItem.CraftMetaPotion();
        if (n.equals("WRITTEN_BOOK") || n.equals("WRITABLE_BOOK")) return new CraftMetaItem.CraftMetaBook();
        if (n.equals("ENCHANTED_BOOK")) return new CraftMetaItem.CraftMetaEnchantedBook();
        if (n.equals("CROSSBOW")) return new CraftMetaItem.CraftMetaCrossbow();
        if (n.endsWith("_HEAD") || n.endsWith("_SKULL")) return new CraftMetaItem.CraftMetaSkull();
        return new CraftMetaItem();
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        return newMeta(material);
    }

    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        if (meta1 == meta2) return true;
        if (meta1 == null) return ((CraftMetaItem) meta2).isEmpty();
        if (meta2 == null) return ((CraftMetaItem) meta1).isEmpty();
        return meta1.equals(meta2);
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        CraftMetaItem to = newMeta(material);
        if (to == null || meta == null) return to;
        return ((CraftMetaItem) meta).copyInto(to);
    }
}
