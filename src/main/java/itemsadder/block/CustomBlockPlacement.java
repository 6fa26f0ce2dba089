package itemsadder.block;

/**
 * Block placement that also holds the size of the area it works on.
 */
public class CustomBlockPlacement extends BlockPlacement {
    public final AreaSize size;

    public CustomBlockPlacement(
            final BlockTarget firstTarget,
            final BlockTarget secondTarget,
            final AreaSize size,
            final int decrementDurability,
            final int decrementAmount,
            final boolean noPhysics
    ) {
        super(firstTarget, secondTarget, decrementDurability, decrementAmount, noPhysics);
        this.size = size;
    }
}
