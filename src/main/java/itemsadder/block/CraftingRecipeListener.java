package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

/**
 * recipes.custom-recipes.unlock.all-on-join: every custom recipe is unlocked in the recipe book
 * of a joining player.
 */
public class CraftingRecipeListener implements Listener {

    public CraftingRecipeListener(Plugin plugin) {
        EventRegistrar.register(this, plugin);
    }

    @EventHandler
    private void onJoin(PlayerJoinEvent event) {
        List<NamespacedKey> keys = new ArrayList<>();
        for (Object recipe : ItemRegistry.getInstance().recipeManager.getRecipeMap().values()) {
            NamespacedKey key = ((CustomRecipe) recipe).getKey();
            if (key != null) keys.add(key);
        }
        if (!keys.isEmpty()) event.getPlayer().discoverRecipes(keys);
    }
}
