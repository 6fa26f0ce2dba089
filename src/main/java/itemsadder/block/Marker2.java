package itemsadder.block;

/**
 * Marker interface without members.
 */
public interface Marker2 {

}
