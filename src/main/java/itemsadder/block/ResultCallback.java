package itemsadder.block;

/**
 * Called once per action; the argument is untyped and callers cast it to ItemAction.
 */
@FunctionalInterface
public interface ResultCallback {
    ItemResult accept(Object action);
}
