package dev.lone.itemsadder.api;

import itemsadder.block.ItemRegistry;
import itemsadder.block.PlacedCustomBlock;
import itemsadder.block.RegionCache;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

/**
 * A custom block type, found by id or by a block placed in the world.
 */
public class CustomBlock {
    private final PlacedCustomBlock internal;

    private CustomBlock(PlacedCustomBlock internal) {
        this.internal = internal;
    }

    /**
     * Null when the id names no custom block.
     */
    @Nullable
    public static CustomBlock getInstance(String namespacedId) {
        PlacedCustomBlock block = ItemRegistry.getInstance().getBlockItemById(namespacedId);
        return block == null ? null : new CustomBlock(block);
    }

    /**
     * Null when the block is not a placed custom block.
     */
    @Nullable
    public static CustomBlock byAlreadyPlaced(Block block) {
        RegionCache regionCache = ItemRegistry.getInstance().getRegionCache(block);
        if (regionCache == null || !regionCache.isCustomBlock(block)) return null;
        String id = regionCache.getCustomBlockId(block);
        return id == null ? null : getInstance(id);
    }

    public String getNamespacedID() {
        return internal.getNamespacedID();
    }

    public CustomBlock place(Location location) {
        internal.placeAt(location);
        return this;
    }
}
