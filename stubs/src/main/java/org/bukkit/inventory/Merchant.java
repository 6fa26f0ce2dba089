// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

import java.util.List;

public interface Merchant {
    List<MerchantRecipe> getRecipes();

    void setRecipes(List<MerchantRecipe> recipes);

    MerchantRecipe getRecipe(int i);

    int getRecipeCount();
}
