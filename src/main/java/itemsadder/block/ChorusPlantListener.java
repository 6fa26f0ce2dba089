package itemsadder.block;

import dev.lone.itemsadder.api.Events.CustomBlockInteractEvent;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.plugin.Plugin;

/**
 * Handles chorus plant based custom blocks: breaking, fruit drops, projectile hits,
 * water buckets and placement tracking.
 */
public final class ChorusPlantListener implements ManagedListener {

	public void register(final Plugin plugin) {
		EventRegistrar.register(this, plugin);
	}


	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	private void onChorusBreak(BlockBreakEvent e) {
		if (EventRegistrar.isCustomBlockBreak(e)) {
			return;
		}
		if (e.getBlock().getType() != Material.CHORUS_PLANT) {
			return;
		}

		// With another chorus plant above or nothing below, the block is cleared with physics
		// enabled so the attached plant updates normally.
		if (e.getBlock().getRelative(BlockFace.UP).getType() == Material.CHORUS_PLANT
		    || e.getBlock().getRelative(BlockFace.DOWN).getType() == Material.AIR) {
			e.getBlock().setType(Material.AIR, true);
			return;
		}

		// cancel the vanilla break, set the block to air and remove the custom block data
		e.setCancelled(true);
		BlockManager.getBlockChanger().setAir(e.getBlock());
		ItemRegistry.getInstance().getRegionCache(e.getBlock()).removeBlockData(e.getBlock());
	}

	/// cancels chorus fruit drops at custom block positions
	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	private void onChorusFruitSpawn(ItemSpawnEvent e) {
		if (e.getEntity().getItemStack().getType() != Material.CHORUS_FRUIT) {
			return;
		}
		// Both the block itself and the region cache are checked, so a drop is cancelled when
		// either source marks the spot as custom.
		if (ItemRegistry.isCustomBlock(e.getLocation().getBlock())
		    || ItemRegistry.getInstance().getRegionCache(e.getLocation().getBlock()).isCustomBlock(e.getLocation().getBlock())) {
			e.setCancelled(true);
		}
	}

	/// Removes arrow-like projectiles that hit a custom chorus plant block.
	@EventHandler(priority = EventPriority.LOWEST)
	private void onChorusProjectileHit(ProjectileHitEvent e) {
		if (e.getHitBlock() == null) {
			return;
		}
		if (e.getHitBlock().getType() != Material.CHORUS_PLANT) {
			return;
		}
		if (!ItemRegistry.getInstance().getRegionCache(e.getHitBlock()).isCustomBlock(e.getHitBlock())) {
			return;
		}
		// Only arrow-like projectiles are removed and dropped; other projectiles keep their
		// vanilla behaviour.
		if (EntityHelper.isArrowLike(e.getEntity())) {
			EntityHelper.removeAndDropProjectile(e.getEntity());
		}
	}

	/// Cancel water-bucket use on transparent or wire custom blocks.
	@EventHandler(priority = EventPriority.LOWEST)
	private void onCustomBlockInteract(CustomBlockInteractEvent e) {
		if (e.getItem() == null || e.getItem().getType() != Material.WATER_BUCKET) {
			return;
		}
		// Only the transparent and wire render types are protected; other custom blocks accept
		// water buckets.
		if (e.internal.renderType == RealBlockType.REAL_TRANSPARENT
		    || e.internal.renderType == RealBlockType.REAL_WIRE) {
			e.setCancelled(true);
		}
	}

	/// Cancel bucket emptying on custom chorus plant blocks.
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	private void onBucketEmpty(PlayerBucketEmptyEvent e) {
		if (e.getBlockClicked().getType() != Material.CHORUS_PLANT) {
			return;
		}
		if (!ItemRegistry.getInstance().getRegionCache(e.getBlockClicked()).isCustomBlock(e.getBlockClicked())) {
			return;
		}
		e.setCancelled(true);
	}

	/// Tracks placed blocks whose material is used by custom blocks.
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	private void onBlockPlace(BlockPlaceEvent event) {
		if (EventRegistrar.isCustomBlockPlace(event)) {
			return;
		}
		if (PlayerFilter.isPlacing(event.getPlayer())) {
			return;
		}

		// Only materials that custom blocks use as models are recorded, keeping the placed-block
		// tracking to relevant blocks.
		if (!PlacedCustomBlock.isModelBlock(event.getBlockPlaced().getType())) {
			return;
		}

		BlockManager.getInstance().snapshotBlock(event.getBlock());
	}
}
