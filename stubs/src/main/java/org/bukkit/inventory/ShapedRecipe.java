// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe extends CraftingRecipe {
    private String[] rows;
    private final Map<Character, RecipeChoice> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        super(key, result);
    }

    public ShapedRecipe shape(String... shape) {
        rows = shape.clone();
        Map<Character, RecipeChoice> old = new HashMap<>(ingredients);
        ingredients.clear();
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                if (c != ' ') ingredients.put(c, old.get(c));
            }
        }
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        return setIngredient(key, new RecipeChoice.MaterialChoice(ingredient));
    }

    public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) {
        if (!ingredients.containsKey(key)) throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        ingredients.put(key, ingredient);
        return this;
    }

    public Map<Character, RecipeChoice> getChoiceMap() {
        Map<Character, RecipeChoice> out = new HashMap<>();
        ingredients.forEach((k, v) -> out.put(k, v == null ? null : v.clone()));
        return out;
    }

    public String[] getShape() {
        return rows.clone();
    }
}
