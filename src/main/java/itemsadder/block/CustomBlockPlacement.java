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
            final int firstAmount,
            final int secondAmount,
            final boolean applyPhysics
    ) {
        super(firstTarget, secondTarget, firstAmount, secondAmount, applyPhysics);
        this.size = size;
    }
}
