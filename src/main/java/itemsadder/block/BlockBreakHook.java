/*
 * Holds a block-break loot rule for one placed custom block, reusing the tool checks of
 * MaterialDropBase.
 */
package itemsadder.block;

public class BlockBreakHook extends MaterialDropBase {
    final PlacedCustomBlock blockType;
    public BlockBreakHook(PlacedCustomBlock blockType) {
        this.blockType = blockType;
    }

    public PlacedCustomBlock getBlockType() {
        return blockType;
    }
}
