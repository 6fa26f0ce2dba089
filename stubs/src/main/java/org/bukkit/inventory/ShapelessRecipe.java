// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe extends CraftingRecipe {
    private final List<RecipeChoice> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        super(key, result);
    }

    public ShapelessRecipe addIngredient(Material ingredient) {
        return addIngredient(new RecipeChoice.MaterialChoice(ingredient));
    }

    public ShapelessRecipe addIngredient(RecipeChoice ingredient) {
        if (ingredients.size() == 9) throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
        ingredients.add(ingredient.clone());
        return this;
    }

    public List<RecipeChoice> getChoiceList() {
        List<RecipeChoice> out = new ArrayList<>();
        for (RecipeChoice c : ingredients) out.add(c.clone());
        return out;
    }
}
