// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.inventory): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

/** A merchant made by a plug-in: a title and its trades. */
public class CraftMerchantCustom implements Merchant {
    private final String title;
    private final List<MerchantRecipe> recipes = new ArrayList<>();

    public CraftMerchantCustom(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public List<MerchantRecipe> getRecipes() {
        return new ArrayList<>(recipes);
    }

    @Override
    public void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes.clear();
        this.recipes.addAll(recipes);
    }

    @Override
    public MerchantRecipe getRecipe(int i) {
        return recipes.get(i);
    }

    @Override
    public int getRecipeCount() {
        return recipes.size();
    }
}
