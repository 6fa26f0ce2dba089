package itemsadder.block;

/**
 * Wrapper type known to NmsProvider; the tree has no implementation of it.
 */
public interface SlimeSizeSetter {
}
