package itemsadder.block;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Listener module made afresh on each load; the item events themselves run through
 * ItemEventListener's handlers. Seeds: a right click on a block's top plants the seed's crop block
 * above it and the region remembers the seed; a grown crop breaks into the seed's results, an
 * unripe one gives the seed back.
 */
public class ItemUseListener implements ListenerModule {
    final ItemRegistry registry;

    public ItemUseListener(Plugin plugin, ItemRegistry registry) {
        this.registry = registry;
        EventRegistrar.registerIfAbsent(this, plugin);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    private void onSeedPlant(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || ItemUtils.isOffHandInteract(event) || event.getBlockFace() != BlockFace.UP) return;
        ItemStack item = event.getItem();
        if (item == null || !this.registry.isSeedItem(item)) return;
        event.setCancelled(true);
        Block target = event.getClickedBlock().getRelative(BlockFace.UP);
        if (!target.getType().isAir() || !LocationUtils.canBuild(target, event.getPlayer())) return;
        CropBlock seed = (CropBlock) this.registry.getCustomItem(item);
        seed.setCropType(target);
        this.registry.getRegionCache(target).setCropSeedType(target, seed.getNamespacedID());
        if (event.getPlayer().getGameMode() != GameMode.CREATIVE) item.setAmount(item.getAmount() - 1);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    private void onCropBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!CropBlock.isCropBlock(block) || !ItemRegistry.hasCropSeedType(block)) return;
        RegionCache cache = this.registry.getRegionCache(block);
        CustomItem seed = this.registry.getItemById(cache.getCropSeedType(block));
        cache.removeBlock(block, false);
        if (!(seed instanceof CropBlock crop)) return;
        event.setDropItems(false);
        if (event.getPlayer().getGameMode() == GameMode.CREATIVE) return;
        Location at = block.getLocation().add(0.5, 0.5, 0.5);
        Ageable age = (Ageable) block.getBlockData();
        if (age.getAge() == age.getMaximumAge()) crop.dropItems(event.getPlayer().getInventory().getItemInMainHand(), at);
        else LocationFormatter.dropStack(at, crop.getItemStack());
    }
}
