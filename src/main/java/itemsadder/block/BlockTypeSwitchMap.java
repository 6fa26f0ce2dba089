/*
 * Builds a lookup table from block type ordinals to fixed case numbers in a static initializer, so
 * code can branch on the number instead of the constant. Types given no number keep the default
 * zero.
 */
package itemsadder.block;

// Maps each block type's ordinal to its case index in a switch over the types.
class BlockTypeSwitchMap {
    /**
     * Sized to the number of constants, so every ordinal has a slot; unlisted slots stay zero.
     */
    static final int[] CASE_INDEX = new int[RealBlockType.values().length];

    static {
        // Each assignment has its own try, so a constant that no longer resolves leaves only its
        // own slot at zero and the rest are still filled.
        try {
            CASE_INDEX[RealBlockType.REAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_INDEX[RealBlockType.REAL_TRANSPARENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_INDEX[RealBlockType.REAL_NOTE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_INDEX[RealBlockType.REAL_WIRE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_INDEX[RealBlockType.FIRE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_INDEX[RealBlockType.TILE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
