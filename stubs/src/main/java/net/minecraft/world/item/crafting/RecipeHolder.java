// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
    private static final ResourceKey<Registry<Recipe<?>>> RECIPE = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("recipe"));

    /** The id as a registry key, under the name the obfuscated callers read. */
    public ResourceKey<Recipe<?>> a() { return ResourceKey.create(RECIPE, id); }
}
