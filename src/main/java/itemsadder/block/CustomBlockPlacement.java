package itemsadder.block;

/**
 * Block placement that also holds the ItemsAdder API instance used to handle custom targets.
 */
public class CustomBlockPlacement extends BlockPlacement {
    public final ItemsAdderApi api;

    public CustomBlockPlacement(
            final BlockTarget firstTarget,
            final BlockTarget secondTarget,
            final ItemsAdderApi api,
            final int firstAmount,
            final int secondAmount,
            final boolean applyPhysics
    ) {
        super(firstTarget, secondTarget, firstAmount, secondAmount, applyPhysics);
        this.api = api;
    }
}
