package itemsadder.block;

/**
 * Called once per action of the item.
 */
@FunctionalInterface
public interface ResultCallback {
    ItemResult accept(ItemAction action);
}
