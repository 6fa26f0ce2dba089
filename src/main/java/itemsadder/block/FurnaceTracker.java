package itemsadder.block;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Furnace;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The plug-in's side of the server recipe registry: the recipes it added or removed, which custom
 * cooking recipe each furnace is running, and which recipes players unlock.
 */
public class FurnaceTracker {
    private static FurnaceTracker instance;

    private final Set<NamespacedKey> addedRecipes = new LinkedHashSet<>();
    private final Map<Location, NamespacedKey> furnaceRecipes = new HashMap<>();
    private final Set<RecipeCategory> categories = EnumSet.noneOf(RecipeCategory.class);
    private boolean pending;

    public static void init() {
        if (instance == null) {
            instance = new FurnaceTracker();
        }
    }

    public static FurnaceTracker getInstance() {
        init();
        return instance;
    }

    public static FurnaceTracker get() {
        return getInstance();
    }

    /**
     * Removes every recipe the plug-in added and forgets the tracked state.
     */
    public static void unregister() {
        if (instance == null) return;
        for (NamespacedKey key : instance.addedRecipes) {
            Bukkit.removeRecipe(key);
        }
        instance = null;
    }

    /**
     * Throws IllegalStateException when a different recipe is already registered under the key.
     */
    public void addRecipe(Recipe recipe) {
        Bukkit.addRecipe(recipe);
        if (recipe instanceof Keyed keyed) {
            addedRecipes.add(keyed.getKey());
        }
        pending = true;
    }

    public void removeRecipe(NamespacedKey key) {
        Bukkit.removeRecipe(key);
        addedRecipes.remove(key);
        pending = true;
    }

    @Nullable
    public Recipe getRecipe(NamespacedKey key) {
        return Bukkit.getRecipe(key);
    }

    @Nullable
    public Object lookup(NamespacedKey key) {
        return getRecipe(key);
    }

    public void addCategory(RecipeCategory category) {
        categories.add(category);
    }

    public void load() {
        furnaceRecipes.clear();
    }

    public void clearPending() {
        pending = false;
    }

    /**
     * Sends the changed recipe list to online players.
     */
    public void refreshRecipes() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.updateInventory();
        }
        pending = false;
    }

    public void flush() {
        if (pending) {
            refreshRecipes();
        }
    }

    public void save() {
        refreshRecipes();
    }

    public void track(Furnace furnace, NamespacedKey recipeId) {
        furnaceRecipes.put(furnace.getLocation(), recipeId);
    }

    @Nullable
    public NamespacedKey getTrackedRecipe(Furnace furnace) {
        return furnaceRecipes.get(furnace.getLocation());
    }

    /**
     * The key of the recipe the crafting grid currently shows, as "namespace:key".
     */
    @Nullable
    public String getRecipeKey(CraftingInventory inventory) {
        return inventory.getRecipe() instanceof Keyed keyed ? keyed.getKey().toString() : null;
    }

    public Set<String> orderKeys(Set<String> keys) {
        return new TreeSet<>(keys);
    }

    /**
     * The shape rows with every symbol whose choice is null turned into an empty slot.
     */
    public static String[] buildPattern(String[] shape, Map<Character, RecipeChoice> choiceMap) {
        String[] pattern = new String[shape.length];
        for (int i = 0; i < shape.length; i++) {
            StringBuilder row = new StringBuilder();
            for (char c : shape[i].toCharArray()) {
                row.append(choiceMap.get(c) == null ? ' ' : c);
            }
            pattern[i] = row.toString();
        }
        return pattern;
    }

    public static void handlePlayerJoin(Player player) {
        if (ItemsAdderSettings.unlockAllOnJoin && instance != null) {
            player.discoverRecipes(RecipeBookManager.getHandler().filterRecipes(instance.addedRecipes));
        }
    }

    /**
     * Unlocks the given custom recipes for the player, when recipes unlock automatically.
     */
    public static void unlockRecipes(Player player, @Nullable Collection<?> recipes) {
        if (!ItemsAdderSettings.unlockRecipesAutomatically || recipes == null) return;
        List<NamespacedKey> keys = new ArrayList<>();
        for (Object recipe : recipes) {
            if (recipe instanceof CustomRecipe customRecipe && customRecipe.getKey() != null) {
                keys.add(customRecipe.getKey());
            }
        }
        player.discoverRecipes(keys);
    }

    public static void trackCraft(HumanEntity player, CustomRecipe recipe, boolean silent) {
        if (ItemsAdderSettings.unlockRecipesAutomatically && recipe.getKey() != null) {
            player.discoverRecipes(List.of(recipe.getKey()));
        }
    }
}
