// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.crafting;

import java.util.Optional;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    public Multimap<RecipeType<?>, RecipeHolder<?>> byType = LinkedHashMultimap.create();

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return byType.values().stream().filter(h -> h.id().equals(id)).findFirst();
    }

    /** The recipe shown for a recipe-book id, as the obfuscated callers name it (d, with the holder in b()); a recipe the server's recipe list holds is found too. */
    public d a(ResourceLocation id) {
        if (byKey(id).isEmpty() && org.bukkit.Bukkit.getRecipe(org.bukkit.NamespacedKey.fromString(id.toString())) != null) return new d(id, new RecipeHolder<>(id, null));
        return byKey(id).map(h -> new d(id, h)).orElse(null);
    }

    /** A recipe-book entry: its display id (a) and the recipe (b). */
    public record d(ResourceLocation a, RecipeHolder<?> b) {
    }

    public interface CachedCheck<I, T extends Recipe<?>> {
    }
}
