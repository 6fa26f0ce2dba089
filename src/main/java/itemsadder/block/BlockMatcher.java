/*
 * Abstract test of whether a placed block's state meets a condition.
 */
package itemsadder.block;

import org.bukkit.block.BlockState;

public abstract class BlockMatcher {

    public abstract boolean matches(BlockState block);

}
