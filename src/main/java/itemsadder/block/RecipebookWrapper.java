/*
 * Contract for recipe book handlers, implemented by AbstractRecipeHandler and driven by
 * RecipeBookManager through register, unregister and sendRecipes.
 */
package itemsadder.block;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

public interface RecipebookWrapper {

    void register();

    void unregister();

    Object getRecipeEntry(NamespacedKey key);

    Object findRecipeEntry(NamespacedKey key);

    void sendRecipes(Player player, List<NamespacedKey> keys);

    void setCategory(RecipeCategory category);

}
