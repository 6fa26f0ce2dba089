/*
 * Holds a recipe with its group and variant so it can be handed to RecipeManager2.onRecipeLoaded
 * later; applyAll passes the entries one at a time in iteration order.
 */
package itemsadder.block;

public class RecipeEntry {
    private final CustomRecipe recipe;
    private final String group;
    private final String variant;

    public RecipeEntry(CustomRecipe recipe, String group, String variant) {
        this.recipe = recipe;
        this.group = group;
        this.variant = variant;
    }

    public void applyTo(RecipeManager2 rm) {
        rm.onRecipeLoaded(this.recipe, this.group, this.variant);
    }

    public static void applyAll(RecipeManager2 rm, Iterable<RecipeEntry> entries) {
        for (RecipeEntry entry : entries) {
            entry.applyTo(rm);
        }
    }
}
