package itemsadder.block;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Empties a liquid bucket: the block in front of the clicked face becomes water shown with the
 * liquid's biome, and the region remembers the block's biome from before.
 */
public class LiquidItemListener implements ListenerModule {
    private final ItemRegistry registry;

    public LiquidItemListener(Plugin plugin, ItemRegistry registry) {
        this.registry = registry;
        EventRegistrar.register(this, plugin);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    private void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) return;
        ItemStack item = event.getItem();
        if (item == null) return;
        CustomItem customItem = registry.getCustomItem(item);
        if (customItem == null || !customItem.behaviours.hasBehaviour(LiquidBucketBehaviour.LIQUID_BUCKET_ID)) return;

        LiquidType liquid = ((LiquidBucketBehaviour) customItem.behaviours.getBehaviour(LiquidBucketBehaviour.LIQUID_BUCKET_ID)).getBucketType();
        Block target = event.getClickedBlock().getRelative(event.getBlockFace());
        event.setCancelled(true);
        if (!target.getType().isAir() && !LiquidBucketBehaviour.isWaterBlock(target)) return;
        if (!LocationUtils.canBuild(target, event.getPlayer())) return;

        RegionCache cache = registry.getRegionCache(target);
        if (cache == null) return;
        String originalBiome = cache.hasLiquid(target) ? cache.getOriginalBiome(target) : BiomeDatapackUtils.getWorldData().getBlockKey(target);
        target.setType(Material.WATER);
        BiomeDatapackUtils.getWorldData().setLocationData(target.getLocation(), liquid.getNamespace(), liquid.getId(), true);
        cache.setLiquid(target, originalBiome);

        if (event.getPlayer().getGameMode() != GameMode.CREATIVE) {
            event.getPlayer().getInventory().setItem(event.getHand(), new ItemStack(Material.BUCKET));
        }
    }
}
