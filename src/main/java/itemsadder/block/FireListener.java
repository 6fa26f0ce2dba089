/*
 * Keeps the region cache's per-block fire data in step with vanilla fire events and makes custom
 * fire behave like ordinary fire while keeping its own identity. The physics handler suppresses
 * vanilla fire ticking and runs its own aging and burn-out on the integer stored for each fire
 * block. Spread and burn handlers cancel the vanilla result when the source block is custom fire
 * and write the same custom fire id onto the target. Fade and left-click handlers drop the stored
 * data when fire goes out. The shared Random drives both the aging steps and the burn chance.
 */
package itemsadder.block;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Fire;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.Plugin;

/**
 * Keeps custom fire blocks in sync with vanilla fire ticking, spreading, burning
 * and extinguishing.
 */
public final class FireListener implements ManagedListener {

	/**
	 * Shared by the physics and burn handlers; events arrive on the server thread, so one instance
	 * serves both.
	 */
	Random random = new Random();


	public void register(final Plugin plugin) {
		EventRegistrar.register(this, plugin);
	}

	/// Replaces vanilla fire physics: ages the stored fire, burns it out and keeps
	/// the shown age of custom fire blocks.
	@EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
	private void onFirePhysics(BlockPhysicsEvent event) {
		if (event.getBlock().getType() != Material.FIRE) {
			return;
		}
		// Cancelled before the loaded check, so vanilla fire physics stays suppressed even while
		// the registry is still loading.
		event.setCancelled(true);
		if (!ItemRegistry.getInstance().isLoaded()) {
			return;
		}
		Block fireBlock = event.getBlock();
		Fire customFire = (Fire) event.getBlock().getBlockData();
		RegionCache regionCache = ItemRegistry.getInstance().getRegionCache(fireBlock);

		Material belowBlockType = fireBlock.getRelative(BlockFace.DOWN).getType();
		// aging and burning out are skipped on netherrack, magma and lava
		if (belowBlockType != Material.NETHERRACK && belowBlockType != Material.MAGMA_BLOCK && belowBlockType != Material.LAVA) {
			int age;
			if (regionCache.hasBlock(fireBlock)) {
				Integer storedAge = regionCache.getBlockIntData(fireBlock);
				// nextInt(3) / 2 gives 0, 0 or 1, so the age rises by one with a one-in-three
				// chance; a missing stored value counts as 1. Example: stored 14 becomes 14 or 15,
				// and 15 stays 15 because of the cap.
				age = Math.min(15, (storedAge == null ? 1 : storedAge.intValue()) + this.random.nextInt(3) / 2);
				regionCache.setBlockExtra(fireBlock, age);
			} else {
				// First tick for an untracked fire: the vanilla age is adopted as the stored
				// starting value.
				age = customFire.getAge();
				regionCache.setBlockExtra(fireBlock, customFire.getAge());
			}

			// At the maximum age the fire burns out with a one-in-four chance each tick, but never
			// on a flammable floor.
			if (age >= 15 && this.random.nextInt(4) == 0 && !belowBlockType.isFlammable()) {
				regionCache.removeBlock(fireBlock, true);
				return;
			}

			boolean flammableNearby = false;
			for (BlockFace face : BlockHelper2.allFaces) {
				if (fireBlock.getRelative(face).getType().isFlammable()) {
					flammableNearby = true;
					break;
				}
			}

			// without flammable neighbours the fire dies when old or without a solid floor
			if (!flammableNearby && (age > 3 || !fireBlock.getRelative(BlockFace.DOWN).getType().isSolid())) {
				regionCache.removeBlock(fireBlock, true, true);
				return;
			}
		}

		// The shown block age is the custom fire's configured ageState value, not the stored age,
		// so the visible age identifies the custom fire type; plain fire is forced back to age 0.
		CustomFireBlock blockFire;
		if (regionCache.isCustomBlock(fireBlock)) {
			try {
				blockFire = (CustomFireBlock) ItemRegistry.getInstance().getItem(regionCache.getCustomBlockId(fireBlock));
			} catch (ClassCastException classCastException) {
				return;
			}
			if (blockFire == null) {
				return;
			}
			customFire.setAge(blockFire.ageState.value);
			fireBlock.setBlockData(customFire);
		} else if (customFire.getAge() > 0) {
			customFire.setAge(0);
			fireBlock.setBlockData(customFire);
		}
	}

	/// When custom fire spreads, the new fire becomes the same custom fire.
	@EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
	private void onFireSpread(BlockSpreadEvent event) {
		if (event.getNewState().getType() != Material.FIRE) {
			return;
		}
		Block source = event.getSource();
		Block previousSpreadTarget = event.getBlock();

		RegionCache regionCache = ItemRegistry.getInstance().getRegionCache(source);
		if (regionCache.isCustomBlock(source)) {
			event.setCancelled(true);
			Fire newFireBlock = (Fire) event.getNewState().getBlockData();
			RegionCache cacheTargeted = ItemRegistry.getInstance().getRegionCache(previousSpreadTarget);
			// The age is stored before the item lookup, so the target keeps this data even when
			// the id does not resolve.
			cacheTargeted.setBlockExtra(previousSpreadTarget, newFireBlock.getAge());
			CustomFireBlock customBlockFire = (CustomFireBlock) ItemRegistry.getInstance().getItem(regionCache.getCustomBlockId(source));
			if (customBlockFire == null) {
				return;
			}
			newFireBlock.setAge(customBlockFire.ageState.value);
			cacheTargeted.setBlockType(previousSpreadTarget, customBlockFire.getNamespacedID());
			previousSpreadTarget.setBlockData(newFireBlock);
		}
	}

	/// If custom fire burns a block, either the same custom fire is placed there or
	/// the block is removed (TNT is primed).
	@EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
	private void onFireBurn(BlockBurnEvent event) {
		Block sourceBlock = event.getIgnitingBlock();
		if (sourceBlock == null) {
			return;
		}
		Block targetBlock = event.getBlock();
		RegionCache regionCache = ItemRegistry.getInstance().getRegionCache(sourceBlock);
		if (regionCache.isCustomBlock(sourceBlock)) {
			event.setCancelled(true);
			CustomFireBlock igniteBlock = (CustomFireBlock) ItemRegistry.getInstance().getItem(regionCache.getCustomBlockId(sourceBlock));
			if (igniteBlock == null) {
				return;
			}

			// Uses the shown age, which for custom fire is its ageState value rather than the
			// stored age.
			int intensity = ((Fire) sourceBlock.getBlockData()).getAge();
			// Chance is 5 in (age + 10): age 0 gives 50%, age 15 gives 5 in 25, or 20%.
			if (this.random.nextInt(intensity + 10) < 5 && !BlockHelper.isSupportingBlock(targetBlock)) {
				targetBlock.setType(Material.FIRE);
				// Guards against setType not producing fire block data, in which case nothing is
				// recorded.
				if (targetBlock.getBlockData() instanceof Fire) {
					Fire newFireBlock = (Fire) targetBlock.getBlockData();
					RegionCache cacheTargeted = ItemRegistry.getInstance().getRegionCache(targetBlock);
					// A newly ignited custom fire starts with a stored age of 0, unlike spread,
					// which takes the vanilla new state's age.
					cacheTargeted.setBlockExtra(targetBlock, 0);
					newFireBlock.setAge(igniteBlock.ageState.value);
					cacheTargeted.setBlockType(targetBlock, igniteBlock.getNamespacedID());
					targetBlock.setBlockData(newFireBlock);
				}
			} else if (targetBlock.getType() != Material.TNT) {
				targetBlock.setType(Material.AIR);
			} else {
				// TNT that may not be ignited here is left unchanged; otherwise it is replaced by
				// a primed TNT entity.
				if (!LocationUtils.canIgniteTnt(targetBlock)) {
					return;
				}
				targetBlock.setType(Material.AIR);
				targetBlock.getWorld().spawn(targetBlock.getLocation(), TNTPrimed.class);
			}
		}
	}

	/// BlockFadeEvent fires when vanilla extinguishes fire; the stored block data is removed.
	@EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
	private void onFireFade(BlockFadeEvent event) {
		if (event.getBlock().getType() != Material.FIRE) {
			return;
		}
		// Runs for every fading fire, custom or not, so plain fire data is cleared too.
		ItemRegistry.getInstance().getRegionCache(event.getBlock()).removeBlockData(event.getBlock());
	}

	/// Left-clicking fire removes its stored block data if the player may modify the block.
	/// Only the main hand is handled.
	@EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
	private void onFireLeftClick(PlayerInteractEvent interactEvent) {
		if (interactEvent.getAction() != Action.LEFT_CLICK_BLOCK) {
			return;
		}
		if (interactEvent.getHand() == EquipmentSlot.OFF_HAND) {
			return;
		}
		if (interactEvent.getClickedBlock() != null && interactEvent.getClickedBlock().getType() == Material.FIRE) {
			// Players without build rights keep the fire's stored data.
			if (!LocationUtils.canBuild(interactEvent.getClickedBlock(), interactEvent.getPlayer())) {
				return;
			}
			ItemRegistry.getInstance().getRegionCache(interactEvent.getClickedBlock()).removeBlockData(interactEvent.getClickedBlock());
		}
	}
}
