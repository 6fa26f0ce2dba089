package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.plugin.Plugin;

/**
 * recipes.custom-recipes.unlock.automatically: picking up a custom item unlocks the crafting
 * recipes that use it.
 */
public class RecipeBookRefreshListener implements Listener {
    final AbstractRecipeHandler handler;

    public RecipeBookRefreshListener(Plugin plugin, AbstractRecipeHandler handler) {
        this.handler = handler;
        EventRegistrar.register(this, plugin);
    }

    @EventHandler(ignoreCancelled = true)
    private void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        CustomItem item = ItemRegistry.getInstance().getCustomItem(event.getItem().getItemStack());
        if (item == null) return;
        List<NamespacedKey> keys = new ArrayList<>();
        List recipes = ItemRegistry.getInstance().recipeManager.getIngredients(CraftingTableRecipe.class, item);
        if (recipes != null) {
            for (Object recipe : recipes) {
                if (recipe instanceof CustomRecipe custom && custom.getKey() != null) keys.add(custom.getKey());
            }
        }
        if (!keys.isEmpty()) player.discoverRecipes(keys);
    }
}
