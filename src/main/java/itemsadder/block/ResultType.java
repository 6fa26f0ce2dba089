/*
 * Outcome of an item action, carried by ItemResult.
 */
package itemsadder.block;

public enum ResultType {
    SUCCESS, FAILED
}
