package itemsadder.block;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.jetbrains.annotations.Nullable;

/**
 * The recipe handler of 1.21.8 (v1_21_R5). From 1.21.3 the server sends the recipe book itself,
 * so this one works through the server's recipe API and hands the plug-in's recipe state on to
 * FurnaceTracker.
 */
public class RecipeHandlerImpl1_21_R5 extends AbstractRecipeHandler {

    @Override
    public void register() {
        this.initListeners();
    }

    @Override
    public void unregister() {
        this.reload();
    }

    @Override
    public Object getRecipeEntry(NamespacedKey key) {
        return FurnaceTracker.getInstance().lookup(key);
    }

    @Override
    public Object findRecipeEntry(NamespacedKey key) {
        return FurnaceTracker.getInstance().getRecipe(key);
    }

    @Override
    public void sendRecipes(Player player, List<NamespacedKey> keys) {
        player.discoverRecipes(keys);
    }

    @Override
    public void setCategory(RecipeCategory category) {
        FurnaceTracker.getInstance().addCategory(category);
    }

    @Override
    public void loadRecipes() {
        FurnaceTracker.getInstance().load();
    }

    @Override
    public NamespacedKey getFurnaceKey(Furnace furnace) {
        return FurnaceTracker.getInstance().getTrackedRecipe(furnace);
    }

    @Override
    public void setFurnaceKey(Furnace furnace, NamespacedKey key) {
        FurnaceTracker.getInstance().track(furnace, key);
    }

    /**
     * The keys without the placeholder recipes, which are kept away from players.
     */
    @Override
    public Set<NamespacedKey> filterRecipes(Set<NamespacedKey> recipes) {
        Set<NamespacedKey> shown = new HashSet<>(recipes);
        shown.removeIf(key -> key.getNamespace().startsWith(FAKE_PREFIX));
        return shown;
    }

    @Nullable
    @Override
    public String findCraftingRecipe(CraftingInventory inventory) {
        return FurnaceTracker.getInstance().getRecipeKey(inventory);
    }

    @Override
    public boolean matchesShaped(ShapedRecipe recipe, CraftingInventory inventory) {
        return inventory.getRecipe() instanceof Keyed keyed && keyed.getKey().equals(recipe.getKey());
    }
}
