// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<Recipe<?>> CRAFTING = simple("crafting");
    RecipeType<Recipe<?>> SMELTING = simple("smelting");
    RecipeType<Recipe<?>> BLASTING = simple("blasting");
    RecipeType<Recipe<?>> SMOKING = simple("smoking");
    RecipeType<Recipe<?>> CAMPFIRE_COOKING = simple("campfire_cooking");
    RecipeType<Recipe<?>> STONECUTTING = simple("stonecutting");
    RecipeType<Recipe<?>> SMITHING = simple("smithing");

    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() {
            @Override
            public String toString() { return name; }
        };
    }
}
