/*
 * Names the seven recipe kinds a handler can be switched to through setCategory.
 */
package itemsadder.block;

public enum RecipeCategory {
    CRAFTING,
    SMELTING,
    BLASTING,
    SMOKING,
    CAMPFIRE_COOKING,
    STONECUTTING,
    SMITHING;
}
