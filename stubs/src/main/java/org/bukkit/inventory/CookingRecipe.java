// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class CookingRecipe<T extends CookingRecipe<T>> implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack output;
    private RecipeChoice ingredient;
    private float experience;
    private int cookingTime;
    private String group = "";

    public CookingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        this.key = key;
        this.output = result.clone();
        this.ingredient = input;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public RecipeChoice getInputChoice() {
        return ingredient.clone();
    }

    @Override
    public ItemStack getResult() {
        return output.clone();
    }

    public void setExperience(float experience) {
        this.experience = experience;
    }

    public float getExperience() {
        return experience;
    }

    public void setCookingTime(int cookingTime) {
        this.cookingTime = cookingTime;
    }

    public int getCookingTime() {
        return cookingTime;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
