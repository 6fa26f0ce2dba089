package itemsadder.block;

/**
 * Marker interface.
 */
public interface EventMarker {
}
