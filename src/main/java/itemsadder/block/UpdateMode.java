/*
 * Lists the update modes a custom block can hold; NONE is the default, which hasState treats as
 * having no state.
 */
package itemsadder.block;

public enum UpdateMode {
    NONE,
    ALL,
    LOG,
    FURNACE,
    DROPPER
}
