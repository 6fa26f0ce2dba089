package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the recipe listeners at enable; clearRecipes removes every recipe this plug-in added.
 */
public class RecipeListener implements ManagedListener {

    public static void clearRecipes() {
        List<NamespacedKey> own = new ArrayList<>();
        String namespace = Main.getInstance().getName().toLowerCase();
        Bukkit.recipeIterator().forEachRemaining(recipe -> {
            if (recipe instanceof Keyed keyed && keyed.getKey().getNamespace().equals(namespace)) {
                own.add(keyed.getKey());
            }
        });
        own.forEach(Bukkit::removeRecipe);
    }
}
