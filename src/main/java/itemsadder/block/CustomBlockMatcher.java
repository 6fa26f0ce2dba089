/*
 * Matches when the placed block is a custom block whose namespaced ID equals the given one
 * exactly.
 */
package itemsadder.block;

import dev.lone.itemsadder.api.CustomBlock;

import org.bukkit.block.BlockState;

public class CustomBlockMatcher extends BlockMatcher {

    String namespacedId;

    public CustomBlockMatcher(String namespacedId) {
        this.namespacedId = namespacedId;
    }

    @Override
    public boolean matches(BlockState block) {
        final CustomBlock customBlock = CustomBlock.byAlreadyPlaced(block.getBlock());
        // When no custom block is found there, the block never matches.
        if(customBlock == null) return false;
        return customBlock.getNamespacedID().equals(this.namespacedId);

    }

}
