package itemsadder.block;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;

/**
 * Matches a shaped recipe against a crafting grid (2x2 or 3x3): the pattern may sit anywhere in
 * the grid and may be mirrored, and every cell outside it must be empty. A custom item ingredient
 * matches any stack of that custom item.
 */
public final class RecipeMatcher {
    private static final RecipeMatcher INSTANCE = new RecipeMatcher();

    private RecipeMatcher() {
    }

    public static RecipeMatcher getInstance() {
        return INSTANCE;
    }

    public boolean matches(ShapedRecipe recipe, CraftingInventory inventory) {
        ItemStack[] matrix = inventory.getMatrix();
        int size = matrix.length == 4 ? 2 : 3;
        String[] shape = recipe.getShape();
        int height = shape.length;
        int width = 0;
        for (String row : shape) width = Math.max(width, row.length());
        if (width > size || height > size) return false;

        for (int dx = 0; dx <= size - width; dx++) {
            for (int dy = 0; dy <= size - height; dy++) {
                if (matchesAt(recipe, shape, width, matrix, size, dx, dy, false)
                        || matchesAt(recipe, shape, width, matrix, size, dx, dy, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(ShapedRecipe recipe, String[] shape, int width, ItemStack[] matrix, int size, int dx, int dy, boolean mirrored) {
        Map<Character, RecipeChoice> choices = recipe.getChoiceMap();
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                ItemStack slot = matrix[y * size + x];
                int px = x - dx;
                int py = y - dy;
                RecipeChoice choice = null;
                if (px >= 0 && px < width && py >= 0 && py < shape.length) {
                    String row = shape[py];
                    int column = mirrored ? width - 1 - px : px;
                    if (column < row.length()) choice = choices.get(row.charAt(column));
                }
                if (choice == null) {
                    if (slot != null && slot.getType() != Material.AIR) return false;
                } else if (slot == null || slot.getType() == Material.AIR || !test(choice, slot)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean test(RecipeChoice choice, ItemStack slot) {
        if (choice instanceof RecipeChoice.ExactChoice exact && CustomItem.isCustomItem(exact.getItemStack())) {
            return CustomItem.matches(exact.getItemStack(), slot);
        }
        return choice.test(slot);
    }
}
