package itemsadder.block;

/**
 * An action that may use up one of the item that ran it.
 */
public abstract class ConsumingItemAction extends ItemAction {
    /** Whether one item of the used stack is consumed. */
    protected final boolean consumeItem;

    protected ConsumingItemAction(boolean consumeItem) {
        this.consumeItem = consumeItem;
    }
}
