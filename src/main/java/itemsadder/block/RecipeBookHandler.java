package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;

import dev.lone.itemsadder.Main;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.jetbrains.annotations.Nullable;

/**
 * The recipe handler of a version whose server sends the recipe book itself (1.21.3 on): it works
 * through the server's recipe API, hands the plug-in's recipe state on to FurnaceTracker, and
 * places a custom crafting recipe clicked in the recipe book: the grid is emptied into the
 * player's inventory and filled with one of each ingredient taken from it. Abusing clicks are
 * held back by the cooldowns its packet listener reads, and one placement per player is pending
 * at a time.
 */
public class RecipeBookHandler extends AbstractRecipeHandler {
    /** Player to the time (ms) of the last abusive click. */
    public final Map<UUID, Long> cooldowns = new HashMap<>();
    /** Players with a placement queued. */
    public final Map<UUID, Boolean> pending = new HashMap<>();

    /** Starts the packet listener that catches the recipe book's clicks, then the shared listeners. */
    @Override
    public void register() {
        this.packetListener = new RecipePlaceListener(this, placeParameters());
        this.initListeners();
    }

    static PacketAdapter.AdapterParameteters placeParameters() {
        return new PacketAdapter.AdapterParameteters().plugin(Main.getInstance()).types(PacketType.Play.Client.AUTO_RECIPE);
    }

    public void placeRecipe(int containerId, boolean shiftDown, Player player, Object recipeKey, Object recipeHolder, CustomRecipe customRecipe) {
        if (!(customRecipe instanceof CraftingTableRecipe recipe)) return;
        if (!(player.getOpenInventory().getTopInventory() instanceof CraftingInventory grid)) return;
        PlayerInventory inventory = player.getInventory();
        ItemStack[] matrix = grid.getMatrix();
        for (int i = 0; i < matrix.length; i++) {
            if (matrix[i] != null && matrix[i].getType() != Material.AIR) inventory.addItem(matrix[i]);
            matrix[i] = null;
        }
        int size = matrix.length == 4 ? 2 : 3;
        String[] pattern = recipe.getPattern();
        if (!recipe.shapeless && pattern != null) {
            for (int row = 0; row < pattern.length && row < size; row++) {
                for (int column = 0; column < pattern[row].length() && column < size; column++) {
                    ShapedIngredient ingredient = recipe.getIngredient(pattern[row].charAt(column));
                    if (ingredient != null) matrix[row * size + column] = takeOne(inventory, ingredient);
                }
            }
        } else {
            int slot = 0;
            for (Object ingredient : (List) recipe.getIngredients()) {
                if (slot >= matrix.length) break;
                matrix[slot++] = takeOne(inventory, (ShapedIngredient) ingredient);
            }
        }
        grid.setMatrix(matrix);
        player.updateInventory();
    }

    /** Removes one matching item from the inventory and returns it, or null when there is none. */
    static ItemStack takeOne(Inventory inventory, ShapedIngredient ingredient) {
        ItemStack[] contents = inventory.getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack stack = contents[i];
            if (stack == null || stack.getType() == Material.AIR || !ingredient.matches(stack)) continue;
            ItemStack one = stack.clone();
            one.setAmount(1);
            stack.setAmount(stack.getAmount() - 1);
            inventory.setItem(i, stack.getAmount() > 0 ? stack : null);
            return one;
        }
        return null;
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
