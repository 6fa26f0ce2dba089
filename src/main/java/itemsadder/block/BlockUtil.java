package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

/**
 * Neighbour and drop helpers for blocks.
 */
public final class BlockUtil {
    public static final BlockFace[] FACES = {BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};

    public static void dropItem(Location location, ItemStack item) {
        location.getWorld().dropItemNaturally(location, item);
    }

    /**
     * The blocks touching the given one on its faces, the block itself first when asked; the
     * vertical neighbours only when asked.
     */
    public static List<Block> getNearbyBlocks(Block block, boolean includeSelf, boolean includeVertical) {
        List<Block> blocks = new ArrayList<>();
        if (includeSelf) {
            blocks.add(block);
        }
        for (BlockFace face : FACES) {
            if (!includeVertical && (face == BlockFace.UP || face == BlockFace.DOWN)) {
                continue;
            }
            blocks.add(block.getRelative(face));
        }
        return blocks;
    }
}
