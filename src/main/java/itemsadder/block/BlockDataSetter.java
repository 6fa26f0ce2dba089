package itemsadder.block;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/**
 * Receives each block a generated tree would place, instead of the world.
 */
@FunctionalInterface
public interface BlockDataSetter {
    boolean setBlockData(Block block, BlockData data);
}
