/*
 * Accepts a block state only when a non-null expected BlockData is set, the materials are equal,
 * and that BlockData's matches accepts the state's data.
 */
package itemsadder.block;

import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class BlockDataMatcher extends BlockMatcher {
	BlockData blockData;

	public BlockDataMatcher(BlockData blockData) {
		this.blockData = blockData;
	}

	@Override
	public boolean matches(BlockState uncertainState) {
		if (blockData == null) return false;
		return uncertainState.getType() == blockData.getMaterial() && blockData.matches(uncertainState.getBlockData());
	}
}
