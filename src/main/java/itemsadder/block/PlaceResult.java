/*
 * Outcomes that a custom block placement attempt reports to its callers.
 */
package itemsadder.block;

public enum PlaceResult {
    PLACED,
    NOT_PLACED,
    NOT_PLACED_INTERACTABLE,
    VANILLA_ITEM_NOT_PLACED,
    ;
}
