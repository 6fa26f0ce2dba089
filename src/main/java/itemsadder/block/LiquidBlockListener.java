package itemsadder.block;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Keeps placed liquids in the world: flowing water takes its source's liquid along, and filling a
 * bucket from a liquid gives that liquid's bucket and gives the block its biome back.
 */
public class LiquidBlockListener implements ListenerModule {
    private final ItemRegistry registry;

    public LiquidBlockListener(Plugin plugin, ItemRegistry registry) {
        this.registry = registry;
        EventRegistrar.register(this, plugin);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onFlow(BlockFromToEvent event) {
        Block from = event.getBlock();
        Block to = event.getToBlock();
        RegionCache fromCache = registry.getRegionCache(from);
        if (fromCache == null || !fromCache.hasLiquid(from)) return;
        RegionCache toCache = registry.getRegionCache(to);
        if (toCache == null) return;
        String liquid = fromCache.getLiquid(from);
        String originalBiome = toCache.hasLiquid(to) ? toCache.getOriginalBiome(to) : BiomeDatapackUtils.getWorldData().getBlockKey(to);
        String[] parts = liquid.split(":");
        BiomeDatapackUtils.getWorldData().setLocationData(to.getLocation(), parts[0], parts[1], true);
        toCache.setLiquid(to, originalBiome);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    private void onBucketFill(PlayerBucketFillEvent event) {
        Block block = event.getBlockClicked();
        RegionCache cache = registry.getRegionCache(block);
        if (cache == null || !cache.hasLiquid(block)) return;
        String liquid = cache.getLiquid(block);
        String[] biome = cache.getOriginalBiome(block).split(":");
        BiomeDatapackUtils.getWorldData().setBlockData(block, biome[0], biome[1]);
        cache.removeLiquid(block, true);
        Object bucketId = registry.itemCache.get(liquid);
        if (bucketId != null) {
            ItemStack bucket = registry.getStack((String) bucketId);
            if (bucket != null) {
                event.setItemStack(bucket);
            }
        }
    }
}
