package itemsadder.block;

/**
 * Block placement that also holds the size of the area it works on.
 */
public class CustomBlockPlacement extends BlockPlacement {
    public final AreaSize size;

    public CustomBlockPlacement(
            final BlockTarget from,
            final BlockTarget to,
            final AreaSize size,
            final int decrementDurability,
            final int decrementAmount,
            final boolean noPhysics
    ) {
        super(from, to, decrementDurability, decrementAmount, noPhysics);
        this.size = size;
    }
}
