package itemsadder.block;

import dev.lone.itemsadder.api.ItemsAdder;

import org.bukkit.block.Block;

/**
 * Describes replacing one block target with another; the amounts are stored here but not read in
 * this class.
 */
public class BlockPlacement {
    public final BlockTarget from;
    public final BlockTarget to;
    public final int decrementDurability;
    public final int decrementAmount;
    public final boolean noPhysics;

    public BlockPlacement(final BlockTarget from, final BlockTarget to, final int decrementDurability, final int decrementAmount, final boolean noPhysics) {
        this.from = from;
        this.to = to;
        this.decrementDurability = decrementDurability;
        this.decrementAmount = decrementAmount;
        this.noPhysics = noPhysics;
    }

    /**
     * Precondition: the caller has already confirmed the block matches {@code from}.
     */
    public void replaceBlock(final Block block) {
        if (!this.to.isCustom) {
            if (this.from.isCustom) {
                // If we are replacing a custom block..
                ItemsAdder.removeCustomBlock(block.getLocation());
            }
            // setType's second argument is applyPhysics, so the inverted flag sends true when
            // noPhysics is false.
            block.setType(this.to.material, !this.noPhysics);
        } else {
            // Custom targets are placed through the item's own default placement, and the old
            // custom block is not removed first on this path.
            this.to.customItem.placeDefault(block);
        }
    }
}
