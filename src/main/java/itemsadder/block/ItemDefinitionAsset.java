/*
 * Loads vanilla item definition files from assets/minecraft/items for a given game version. Each
 * constructor builds the path, and VersionedJsonAsset does the loading and records any error.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import org.bukkit.Material;

/**
 * Vanilla item definition asset (assets/minecraft/items).
 */
public class ItemDefinitionAsset extends VersionedJsonAsset {
    public ItemDefinitionAsset(String path) {
        super(path);
    }

    public ItemDefinitionAsset(String path, Version version) {
        super(path, version);
    }

    /**
     * The material name is lowercased and the current server version is used; for example,
     * Material.DIAMOND_SWORD maps to "assets/minecraft/items/diamond_sword.json".
     */
    public ItemDefinitionAsset(Material material) {
        super("assets/minecraft/items/" + material.toString().toLowerCase() + ".json");
    }

    /**
     * Unlike the Material constructor, the name is used as given and is not lowercased.
     */
    public static ItemDefinitionAsset forItem(String name, Version version) {
        return new ItemDefinitionAsset("assets/minecraft/items/" + name + ".json", version);
    }
}
