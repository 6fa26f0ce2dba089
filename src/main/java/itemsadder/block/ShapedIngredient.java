/*
 * Represents one ingredient: its pattern character, the ItemStack built from a ResultSupplier2,
 * the RecipeChoice handed to the server, and a numeric id used for comparisons. The id is the
 * material id for plain sources and the custom numeric id for custom items, with -666 for null or
 * air. The static id helpers give the same numbering for loose stacks and missing ingredients, so
 * grid contents can be compared against ingredients.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.jetbrains.annotations.Nullable;

public class ShapedIngredient {

    final Character character;
    final RecipeChoice choice;
    final ItemStack item;
    public final int id;
    Integer customId = null;

    public ShapedIngredient(Character ch, ResultSupplier2 source){
        this(ch, source, 1);
    }

    /**
     * Only MaterialResult, StackResult and CustomItemResult sources are accepted; any other type
     * throws IllegalStateException. The amount is set on the item before the ExactChoice copies
     * it.
     */
    public ShapedIngredient(Character ch, ResultSupplier2 source, @Deprecated int amount){
        character = Character.toLowerCase(ch);
        item = source.createResult();
        item.setAmount(amount);

        switch (source) {
            // Material sources accept any stack of that material through MaterialChoice.
            case MaterialResult matSrc -> {
                choice = new RecipeChoice.MaterialChoice(matSrc.material);
                id = materialId(item.getType());
            }
            case StackResult exactSrc -> {
                choice = new RecipeChoice.ExactChoice(item);
                id = materialId(item.getType());
            }
            case CustomItemResult customSrc -> {
                choice = new RecipeChoice.ExactChoice(item);

                // Only custom sources set customId, which switches matches to id comparison.
                customId = customSrc.getCustomItem().numericId;
                id = customId;
            }
            default -> throw new IllegalStateException("Unexpected ingredient type.");
        }
    }

    public static int materialId(@Nullable Material mat) {
        if (mat == null || mat.isAir()) return -666;
        return BlockHelper.getHandler().getMaterialId(mat);
    }

    /**
     * Custom items resolve to their numeric id before falling back to the material, in line with
     * the id chosen in the constructor.
     */
    public static Integer getItemId(@Nullable ItemStack item) {
        if (item == null) return materialId(null);
        if (CustomItem.isCustomItem(item)) return CustomItem.getNumericId(item);
        return materialId(item.getType());
    }

    public static int getIngredientId(@Nullable ShapedIngredient ingredient) {
        if (ingredient == null) return materialId(null);
        return ingredient.id;
    }

    public RecipeChoice getChoice() {
        return choice;
    }

    public Character getChar() {
        return character;
    }

    public ItemStack getItem() {
        return item;
    }

    @Nullable
    public Integer getCustomId() {
        return customId;
    }

    public boolean hasCustomId() {
        return customId != null;
    }

    /**
     * Plain ingredients reject custom items built on the same material, so a custom item cannot
     * stand in for its base material.
     */
    public boolean matches(ItemStack itemStack) {
        if (hasCustomId()) {
            return CustomItem.matchesId(this.id, itemStack);
        } else {
            return this.item.getType() == itemStack.getType() && !CustomItem.isCustomItem(itemStack);
        }
    }

    public boolean isEmpty() {
        return item == null || item.getType() == Material.AIR;
    }
}
