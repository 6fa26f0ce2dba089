package itemsadder.block;

import dev.lone.itemsadder.Main;

import com.jeff_media.customblockdata.CustomBlockData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

/**
 * Block helpers: stored block data, light blocks of furniture, faces and entities in a block.
 */
public final class BlockUtils {
    /**
     * Clears the data the plug-in keeps in the block's chunk for this block.
     */
    public static void clearBlockState(Block block) {
        new CustomBlockData(block, Main.getInstance()).clear();
    }

    /**
     * Removes the custom block stored at this block from its region.
     */
    public static void removeBlockData(Block block) {
        RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);
        if (cache != null) {
            cache.removeBlockData(block);
        }
    }

    /**
     * Vanilla loot applies only to blocks that are not custom blocks.
     */
    public static boolean isLootable(Block block) {
        return !ItemRegistry.isCustomBlock(block);
    }

    /**
     * Puts a light block of the given level where there is air; 0 or less does nothing.
     */
    public static void setLight(Block block, int level) {
        if (level <= 0 || !(block.getType().isAir() || block.getType() == Material.LIGHT)) {
            return;
        }
        block.setType(Material.LIGHT, false);
        Levelled light = (Levelled) block.getBlockData();
        light.setLevel(Math.min(level, light.getMaximumLevel()));
        block.setBlockData(light, false);
    }

    public static void clearLight(Block block) {
        if (block.getType() == Material.LIGHT) {
            block.setType(Material.AIR, false);
        }
    }

    /**
     * The face of the block holding the location that the location is nearest to.
     */
    public static BlockFace getBlockFace(Location location) {
        double x = location.getX() - location.getBlockX();
        double y = location.getY() - location.getBlockY();
        double z = location.getZ() - location.getBlockZ();
        BlockFace face = BlockFace.DOWN;
        double best = y;
        if (1 - y < best) { best = 1 - y; face = BlockFace.UP; }
        if (x < best) { best = x; face = BlockFace.WEST; }
        if (1 - x < best) { best = 1 - x; face = BlockFace.EAST; }
        if (z < best) { best = z; face = BlockFace.NORTH; }
        if (1 - z < best) { face = BlockFace.SOUTH; }
        return face;
    }

    @Nullable
    public static Entity findEntity(Block block, EntityType type) {
        Location center = block.getLocation().add(0.5, 0.5, 0.5);
        for (Entity entity : block.getWorld().getNearbyEntities(center, 0.5, 0.5, 0.5)) {
            if (entity.getType() == type) {
                return entity;
            }
        }
        return null;
    }
}
