package itemsadder.block;

import dev.lone.itemsadder.api.ItemsAdder;

import org.bukkit.block.Block;

/**
 * Describes replacing one block target with another; the amounts are stored here but not read in
 * this class.
 */
public class BlockPlacement {
    public final BlockTarget firstTarget;
    public final BlockTarget secondTarget;
    public final int firstAmount;
    public final int secondAmount;
    public final boolean applyPhysics;

    public BlockPlacement(final BlockTarget firstTarget, final BlockTarget secondTarget, final int firstAmount, final int secondAmount, final boolean applyPhysics) {
        this.firstTarget = firstTarget;
        this.secondTarget = secondTarget;
        this.firstAmount = firstAmount;
        this.secondAmount = secondAmount;
        this.applyPhysics = applyPhysics;
    }

    /**
     * Precondition: the caller has already confirmed the block matches firstTarget.
     */
    public void replaceBlock(final Block block) {
        if (!this.secondTarget.isCustom) {
            if (this.firstTarget.isCustom) {
                // If we are replacing a custom block..
                ItemsAdder.removeCustomBlock(block.getLocation());
            }
            // setType's second argument is applyPhysics, so the inverted flag sends true when
            // applyPhysics is false.
            block.setType(this.secondTarget.material, !this.applyPhysics);
        } else {
            // Custom targets are placed through the item's own default placement, and the old
            // custom block is not removed first on this path.
            this.secondTarget.customItem.placeDefault(block);
        }
    }
}
