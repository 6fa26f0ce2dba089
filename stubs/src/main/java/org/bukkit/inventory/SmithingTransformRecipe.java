// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class SmithingTransformRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final RecipeChoice template;
    private final RecipeChoice base;
    private final RecipeChoice addition;

    public SmithingTransformRecipe(NamespacedKey key, ItemStack result, RecipeChoice template, RecipeChoice base, RecipeChoice addition) {
        this.key = key;
        this.result = result.clone();
        this.template = template;
        this.base = base;
        this.addition = addition;
    }

    public RecipeChoice getTemplate() {
        return template == null ? null : template.clone();
    }

    public RecipeChoice getBase() {
        return base == null ? null : base.clone();
    }

    public RecipeChoice getAddition() {
        return addition == null ? null : addition.clone();
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
