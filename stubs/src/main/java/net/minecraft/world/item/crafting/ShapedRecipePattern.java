// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.crafting;

import java.util.Map;

import net.minecraft.core.NonNullList;

public record ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients) {
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... rows) {
        int height = rows.length, width = 0;
        for (String row : rows) width = Math.max(width, row.length());
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                ingredients.set(y * width + x, key.getOrDefault(rows[y].charAt(x), Ingredient.EMPTY));
            }
        }
        return new ShapedRecipePattern(width, height, ingredients);
    }
}
