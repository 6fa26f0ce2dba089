package dev.lone.itemsadder.api;

import itemsadder.block.BlockUtils;
import itemsadder.block.CustomItem;
import itemsadder.block.ItemRegistry;
import itemsadder.block.RegionCache;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiConsumer;

/**
 * Static entry points for other plug-ins.
 */
public class ItemsAdder {

    public static boolean areItemsLoaded() {
        ItemRegistry registry = ItemRegistry.getInstance();
        return registry != null && registry.itemsLoaded;
    }

    /**
     * Forgets the custom block stored at the location and clears its block state; the vanilla
     * block type is left to the caller.
     */
    public static void removeCustomBlock(Location location) {
        Block block = location.getBlock();
        RegionCache regionCache = ItemRegistry.getInstance().getRegionCache(location);
        if (regionCache == null || !regionCache.isCustomBlock(block)) return;
        regionCache.removeBlockData(block);
        BlockUtils.clearBlockState(block);
    }

    public static class Advanced {

        /**
         * Code of another plug-in that changes one custom item (item set) or every item (item
         * null) when items load.
         */
        public static class InjectedItemModifier {
            public final String owner;
            @Nullable
            public final String item;
            private final BiConsumer<String, CustomItem> modifier;

            public InjectedItemModifier(String owner, @Nullable String item, BiConsumer<String, CustomItem> modifier) {
                this.owner = owner;
                this.item = item;
                this.modifier = modifier;
            }

            public void call(String namespacedId, CustomItem item) {
                modifier.accept(namespacedId, item);
            }
        }
    }
}
