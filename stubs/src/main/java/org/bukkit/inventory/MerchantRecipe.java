// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe implements Recipe {
    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();
    private final int maxUses;
    private boolean experienceReward;
    private int villagerExperience;

    public MerchantRecipe(ItemStack result, int maxUses) {
        this.result = result;
        this.maxUses = maxUses;
    }

    @Override
    public ItemStack getResult() {
        return result;
    }

    public void addIngredient(ItemStack item) {
        ingredients.add(item.clone());
    }

    public List<ItemStack> getIngredients() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : ingredients) out.add(s.clone());
        return out;
    }

    public ItemStack getAdjustedIngredient1() {
        return ingredients.isEmpty() ? null : ingredients.get(0).clone();
    }

    public void setExperienceReward(boolean flag) {
        experienceReward = flag;
    }

    public void setVillagerExperience(int villagerExperience) {
        this.villagerExperience = villagerExperience;
    }
}
