/*
 * Static helpers for block-space work around a Location. They drop item stacks so they land
 * outside solid blocks and split into legal stack sizes, check biome and tree names, and collect
 * chunks, locations, blocks or vectors in cubes, boxes and neighbor rings. Box scans walk x, then
 * y, then z from the low corner, and cube scans walk x, z, y, so lists come back in that order.
 * The chunk helpers all end in getLoadedChunks, and the neighbor helpers use the BlockFace arrays
 * declared here.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

public class LocationFormatter {
	
	
	
	/**
	 * Drops with no player to prefer a side; see dropStackNear for placement and the return value.
	 */
	public static boolean dropStack(Location loc, @Nullable ItemStack stack) {
		return LocationFormatter.dropStackNear(loc, stack, null);
	}
	
	/**
	 * Returns false for a null or air stack, a non-positive amount, or an IllegalArgumentException
	 * while dropping, and true otherwise. The spawn point is loc shifted half a block on each
	 * axis, which is the block center when loc is block-aligned; if that block is solid, the point
	 * moves to a non-solid block above or below.
	 */
	public static boolean dropStackNear(Location loc, @Nullable ItemStack stack, @Nullable Player near) {
		if (stack == null || stack.getType() == Material.AIR) return false;
		int amount = stack.getAmount();
		if (amount <= 0) return false;
		try {
			Location drop = loc.clone().add(0.5D, 0.5D, 0.5D);
			if (drop.getBlock().getType().isSolid()) {
				Block up = drop.getBlock().getRelative(BlockFace.UP);
				Block down = drop.getBlock().getRelative(BlockFace.DOWN);
				if (near != null) {
					// Above the player, the block below is tried first; at or below the player's
					// height, the block above is tried first. If both are solid, the point stays
					// where it was.
					if (drop.getY() > near.getLocation().getY()) {
						if (!down.getType().isSolid()) {
							drop = down.getLocation();
						} else if (!up.getType().isSolid()) {
							drop = up.getLocation();
						}
					} else if (!up.getType().isSolid()) {
						drop = up.getLocation();
					} else if (!down.getType().isSolid()) {
						drop = down.getLocation();
					}
					// getLocation gives the block's corner, so the 0.5 offsets move the point back
					// to the block's middle.
					drop = drop.getBlock().getLocation().add(0.5D, 0.5D, 0.5D);
				} else {
					if (!up.getType().isSolid()) {
						drop = up.getLocation();
					} else if (!down.getType().isSolid()) {
						drop = down.getLocation();
					}
					drop = drop.getBlock().getLocation().add(0.5D, 0.5D, 0.5D);
				} 
			} 
			World world = drop.getWorld();
			int maxStack = stack.getType().getMaxStackSize();
			// Example: 100 items with a max of 64 give stackCount 1.5625, so one stack of 64 and
			// then a remainder of 100 - 64*1 = 36. An amount of 128 gives 2.0, which means two
			// full stacks and no remainder.
			if (amount > maxStack) {
				float stackCount = (float) amount / maxStack;
				for (int i = 0; i < (int) stackCount; i++) {
					world.dropItemNaturally(drop, ItemUtils.copyWithAmount(stack, maxStack));
				}
				if (stackCount % 1.0F != 0.0F) {
					world.dropItemNaturally(drop, ItemUtils.copyWithAmount(stack, amount - maxStack * (int)stackCount));
				}
			} else {
				world.dropItemNaturally(drop, stack);
			} 
		} catch (IllegalArgumentException ignored) {
			return false;
		} 
		return true;
	}
	/**
	 * Drops each element at the same location, casting it to ItemStack; the per-stack results are
	 * discarded.
	 */
	public static void dropStacks(Location loc, Collection items) {
		for (Object i : items)
			dropStack(loc, (ItemStack)i); 
	}
	
	/**
	 * Enum.valueOf needs the exact constant name, so case must match; null or unknown names return
	 * false because any exception is caught.
	 */
	public static boolean isBiome(String bio) {
		try {
			Biome.valueOf(bio);
		} catch (Exception ignored) {
			return false;
		} 
		return true;
	}
	
	public static boolean isTreeType(String tree) {
		try {
			TreeType.valueOf(tree);
		} catch (Exception ignored) {
			return false;
		} 
		return true;
	}
	
	/**
	 * Offsets -5, 0 and 5 give at most nine chunks spaced five apart, not a filled square.
	 */
	public static Collection getChunksAround(Player player, boolean onlyLoaded) {
		return getChunksAround(player, onlyLoaded, -5, 0, 5);
	}

	public static Collection getChunksAround(Player player) {
		return getChunksAround(player, false, -5, 0, 5);
	}
	public static Collection getChunksAround(Player player, boolean onlyLoaded, int minOffset, int midOffset, int maxOffset) {
		Location location = player.getLocation();
		return getLoadedChunks(location, onlyLoaded, minOffset, midOffset, maxOffset);
	}

	/**
	 * Returns (2r+1)^3 block-aligned locations, so radius 1 gives 27 including the center; a
	 * negative radius gives an empty list.
	 */
	public static List getCubeLocations(Location loc, int radius) {
		World world = loc.getWorld();
		int baseX = loc.getBlockX();
		int baseZ = loc.getBlockZ();
		int baseY = loc.getBlockY();
		List<Location> cube = new ArrayList<>();
		for(int x = -radius; x <= radius; x++) {
			for(int z = -radius; z <= radius; z++) {
				for(int y = -radius; y <= radius; y++) {
					cube.add(new Location(world, (baseX + x), (baseY + y), (baseZ + z)));
				}
			}
		}
		return cube;
	}

	/**
	 * Radius 2 samples chunk offsets -2, 0 and 2 only, and only among loaded chunks.
	 */
	public static Collection getChunksAroundLocation(Location location, int radius) {
		return getLoadedChunks(location, true, -radius, 0, radius);
	}

	public static Collection getLoadedChunks(Location location, boolean onlyLoaded, int minOffset, int midOffset, int maxOffset) {
		// each of the three values is used as a chunk offset on both axes
		int[] offsets = { minOffset, midOffset, maxOffset };
		World world = location.getWorld();
		// Pairing every offset with every offset gives a 3x3 grid of chunks; the HashSet drops
		// repeats, so offsets 0, 0, 0 yield one chunk.
		int baseX = location.getChunk().getX();
		int baseZ = location.getChunk().getZ();
		Collection chunks = new HashSet<>();
		for (int x : offsets) {
			for (int z : offsets) {
				// With onlyLoaded, only chunks already loaded are collected; the check keeps
				// getChunkAt from loading new ones.
				if (!onlyLoaded || world.isChunkLoaded((baseX + x), (baseZ + z)))
					chunks.add(world.getChunkAt((baseX + x), (baseZ + z))); 
			} 
		} 
		return chunks;
	}
	
	/**
	 * The center comes from an int cast, which truncates toward zero: x = -0.5 gives 0, where
	 * getBlockX would give -1.
	 */
	public static List getCubeBlocks(Location loc, int radius) {
		World world = loc.getWorld();
		int baseX = (int)loc.getX();
		int baseZ = (int)loc.getZ();
		int baseY = (int)loc.getY();
		List<Block> cube = new ArrayList<>();
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				for (int y = -radius; y <= radius; y++) {
					cube.add((new Location(world, (baseX + x), (baseY + y), (baseZ + z))).getBlock());
				}
			}
		}
		return cube;
	}
	
	public static final BlockFace[] CARDINAL_FACES = new BlockFace[] { BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH,BlockFace.WEST };
	
	public static final BlockFace[] NEIGHBOR_FACES = new BlockFace[] { BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH_EAST, BlockFace.NORTH_WEST, BlockFace.SOUTH_EAST, BlockFace.SOUTH_WEST };
	
	/**
	 * The eight horizontal faces plus UP and DOWN; corner blocks above and below are not included.
	 */
	public static final BlockFace[] NEIGHBOR_FACES_3D = new BlockFace[] { BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH_EAST, BlockFace.NORTH_WEST, BlockFace.SOUTH_EAST, BlockFace.SOUTH_WEST, BlockFace.UP, BlockFace.DOWN };

	/**
	 * Defaults to a 5x5 square in loc's own layer, center included: 25 locations.
	 */
	public static List getNearbyLocations(Location loc) {
		return getNearbyLocations(loc, 2, 0);
	}

	/**
	 * Spans horizontalRadius on x and z and depth on y in each direction, center included; radius
	 * 1 and depth 1 give 27.
	 */
	public static List getNearbyLocations(Location loc, int horizontalRadius, int depth) {
		List<Location> locations = new ArrayList();
		for (int x = loc.getBlockX() - horizontalRadius; x <= loc.getBlockX() + horizontalRadius; ++x) {
			for (int y = loc.getBlockY() - depth; y <= loc.getBlockY() + depth; ++y) {
				for (int z = loc.getBlockZ() - horizontalRadius; z <= loc.getBlockZ() + horizontalRadius; ++z) {
					Location newLocation = new Location(loc.getWorld(), (double) x, (double) y, (double) z);
					locations.add(newLocation);
				}
			}
		}
		return locations;
	}

	/**
	 * The same box resolved to blocks but without the center, so radius 2 and depth 0 give 24.
	 */
	public static List getNearbyBlocks(Location pos, int horizontalRadius, int depth) {
		World world = pos.getWorld();
		List<Block> blocks = new ArrayList();
		for (int x = pos.getBlockX() - horizontalRadius; x <= pos.getBlockX() + horizontalRadius; ++x) {
			for (int y = pos.getBlockY() - depth; y <= pos.getBlockY() + depth; ++y) {
				for (int z = pos.getBlockZ() - horizontalRadius; z <= pos.getBlockZ() + horizontalRadius; ++z) {
					if (x == pos.getBlockX() && y == pos.getBlockY() && z == pos.getBlockZ()) {
						continue;
					}

					Location newLocation = new Location(world, (double) x, (double) y, (double) z);
					blocks.add(newLocation.getBlock());
				}
			}
		}
		return blocks;
	}

	/**
	 * The vectors hold absolute block coordinates, not offsets from loc.
	 */
	public static List getNearbyVectors(Location loc, int horizontalRadius, int depth) {
		List<Vector> relatives = new ArrayList();
		for (int x = loc.getBlockX() - horizontalRadius; x <= loc.getBlockX() + horizontalRadius; ++x) {
			for (int y = loc.getBlockY() - depth; y <= loc.getBlockY() + depth; ++y) {
				for (int z = loc.getBlockZ() - horizontalRadius; z <= loc.getBlockZ() + horizontalRadius; ++z) {
					if (x == loc.getBlockX() && y == loc.getBlockY() && z == loc.getBlockZ()) {
						continue;
					}
					relatives.add(new Vector(x, y, z));
				}
			}
		}
		return relatives;
	}

	/**
	 * Keeps the blocks in the box, center excluded, whose Material the types list contains.
	 */
	public static List getNearbyBlocksOfTypes(Location pos, int range, int height, List types) {
		List<Block> blocks = new ArrayList();
		for (int x = pos.getBlockX() - range; x <= pos.getBlockX() + range; ++x) {
			for (int y = pos.getBlockY() - height; y <= pos.getBlockY() + height; ++y) {
				for (int z = pos.getBlockZ() - range; z <= pos.getBlockZ() + range; ++z) {
					if (x == pos.getBlockX() && y == pos.getBlockY() && z == pos.getBlockZ()) {
						continue;
					}

					Location newLocation = new Location(pos.getWorld(), (double) x, (double) y, (double) z);
					Block newBlock = newLocation.getBlock();
					if (types.contains(newBlock.getType())) {
						blocks.add(newBlock);
					}
				}
			}
		}
		return blocks;
	}

	public static List getNearbySpecialBlocks(Location pos, int range, int height) {
		List<Block> stems = new ArrayList();
		for (int x = pos.getBlockX() - range; x <= pos.getBlockX() + range; ++x) {
			for (int y = pos.getBlockY() - height; y <= pos.getBlockY() + height; ++y) {
				for (int z = pos.getBlockZ() - range; z <= pos.getBlockZ() + range; ++z) {
					if (x == pos.getBlockX() && y == pos.getBlockY() && z == pos.getBlockZ()) {
						continue;
					}

					Location newLocation = new Location(pos.getWorld(), (double) x, (double) y, (double) z);
					Block newBlock = newLocation.getBlock();
					if (ItemUtils.isLeaves(newBlock.getType()) || ItemUtils.isLog(newBlock.getType())) {
						stems.add(newBlock);
					}
				}
			}
		}
		return stems;
	}

	public static List getNeighborBlocks(Block base) {
		return getNeighborBlocks(base, false, false);
	}
	
	/**
	 * Returns eight neighbors, or ten when is3D; with includeCurrent, the block itself (SELF) is
	 * appended last.
	 */
	public static List getNeighborBlocks(Block block, boolean includeCurrent, boolean is3D) {
		List<Block> blocks = new ArrayList<>();
		for (BlockFace b : is3D ? NEIGHBOR_FACES_3D : NEIGHBOR_FACES) {
			blocks.add(block.getRelative(b));
		}
		if (includeCurrent) {
			blocks.add(block.getRelative(BlockFace.SELF));
		}
		return blocks;
	}
	/**
	 * Example: height 4 gives y-2, y-1, y and y+1. Height 5 gives the same four, since 5/2 is 2,
	 * and height 1 gives none.
	 */
	public static List getColumnLocations(Block base, int height) {
		List<Location> blocks = new ArrayList<>();
		Location baseL = base.getLocation().clone();
		for (int i = -(height / 2); i < height / 2; i++) {
			blocks.add(baseL.clone().add(0, i, 0));
		}
		return blocks;
	}
	


	/**
	 * Block coordinates joined by commas, e.g. "10, 64, -3"; the world is not included.
	 */
	public static String formatCoords(Location location) {
		return location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ();
	}

	/**
	 * Folds each coordinate's 64-bit pattern into 32 bits by XORing its high half into its low
	 * half, then mixes as result = 19 * result + fold, starting from 3.
	 */
	public int hashCoords(double x, double y, double z) {
		int result = 3;
		result = 19 * result + (int)(Double.doubleToLongBits(x) ^ (Double.doubleToLongBits(x) >>> 32));
		// Shift binds tighter than XOR, so this line computes the same fold as the x line.
		result = 19 * result + (int)(Double.doubleToLongBits(y) ^ Double.doubleToLongBits(y) >>> 32);
		result = 19 * result + (int)(Double.doubleToLongBits(z) ^ Double.doubleToLongBits(z) >>> 32);
		return result;
	}
}
