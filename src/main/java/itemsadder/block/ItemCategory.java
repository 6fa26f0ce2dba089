package itemsadder.block;

/**
 * The ItemCategory enum defines the different types of items.
 */
public enum ItemCategory {
    /**
     * The text matches the constant name, so toString returns the same value as name().
     */
    BLOCK("BLOCK"), // Represents block items
    ITEM("ITEM"), // Represents regular items
    VANILLA("VANILLA"); // Represents vanilla Minecraft items

    /**
     * Kept separate from name() so the printed form could differ from the constant.
     */
    private final String text; // Text representation of the category

    /**
     * Constructor for the ItemCategory enum.
     *
     * @param text The text representation of the category.
     */
    private ItemCategory(final String text) {
        this.text = text;
    }

    /**
     * Returns the text representation of the category.
     *
     * @return The text representation of the category.
     */
    @Override
    public String toString() {
        return this.text;
    }
}
