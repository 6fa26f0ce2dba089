/*
 * Describes one crafting-table recipe, either shaped (a lowercased, compacted pattern of
 * characters mapped to ShapedIngredient entries) or shapeless (a plain ingredient list), and
 * checks whether a crafting grid satisfies it. A constructor calls setup, which fixes the mode,
 * stores the pattern and wraps the durability maps, so every other method depends on setup having
 * run. Shaped matching is passed to RecipeMatcher, while shapeless matching scans the grid
 * directly. getSlotMap turns either form into a 0–8 grid-slot map, and applyGroup names the server
 * recipe group.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.jetbrains.annotations.Nullable;

public class CraftingTableRecipe extends CustomRecipe {
    List ingredients;

    /**
     * Lowercased pattern, replaced by the compacted rows when PatternUtil.compactPattern returns
     * non-null; null for shapeless recipes.
     */
    private String @Nullable [] pattern;
    /**
     * Pattern rows after PatternUtil.padPatternRows.
     */
    public String @Nullable [] normalizedPattern;
    public boolean patternAltered; // true when the pattern could be compacted

    HashMap replaceMap;
    HashMap decrementDurabilityMap;
    HashMap incrementDurabilityMap;
    SoundAction returnSound;
    public boolean shapeless;

    public CraftingTableRecipe(ConfigFile config, String configPath, String permission, HashMap replaceMap, HashMap decrementDurabilityMap, HashMap incrementDurabilityMap, SoundAction returnSound, ItemStack result, String[] pattern, List ingredients) {
        super(config, configPath, permission, result);
        setup(replaceMap, decrementDurabilityMap, incrementDurabilityMap, returnSound, pattern, ingredients);
    }

    public CraftingTableRecipe(ConfigFile config, String configPath, String permission, HashMap replaceMap, HashMap decrementDurabilityMap, HashMap incrementDurabilityMap, SoundAction returnSound, ItemStack result, List ingredients) {
        super(config, configPath, permission, result);
        setup(replaceMap, decrementDurabilityMap, incrementDurabilityMap, returnSound, null, ingredients);
    }

    /**
     * Must run before matching or slot mapping, since it sets the shapeless flag and the pattern
     * that they read.
     */
    public void setup(HashMap replaceMap, HashMap decrementDurabilityMap, HashMap incrementDurabilityMap, SoundAction returnSound, String @Nullable [] pattern, List ingredients){
        // Fresh maps keep the same ItemStack keys, but each amount becomes an IngredientInfo; a
        // non-Integer amount throws ClassCastException in the loops below.
        this.decrementDurabilityMap = new HashMap();
        this.incrementDurabilityMap = new HashMap();
        this.replaceMap = replaceMap;
        this.returnSound = returnSound;
        this.ingredients = ingredients;

        if (pattern != null) {
            // Lowercasing here keeps pattern characters in step with ShapedIngredient, which
            // lowercases its own character, so getIngredient lookups match.
            lowercaseAll(pattern);
            this.pattern = pattern;

            @Nullable String[] compactPattern = PatternUtil.compactPattern(pattern);
            if (compactPattern != null) {
                patternAltered = true;
                this.pattern = compactPattern;
                this.normalizedPattern = this.pattern;
            }
            this.normalizedPattern = PatternUtil.padPatternRows(pattern);
        } else {
            shapeless = true;
            this.pattern = null;
            patternAltered = false;
            resultCount = ingredients.size();
        }

        decrementDurabilityMap.forEach((item, amount) -> this.decrementDurabilityMap.put(item, new IngredientInfo((Integer) amount, CustomItem.isCustomItem((ItemStack) item), ItemRegistry.getInstance().getCustomItem((ItemStack) item))));
        incrementDurabilityMap.forEach((item, amount) -> this.incrementDurabilityMap.put(item, new IngredientInfo((Integer) amount, CustomItem.isCustomItem((ItemStack) item), ItemRegistry.getInstance().getCustomItem((ItemStack) item))));
    }

    /**
     * Builds a placeholder with a full 3x3 'x' pattern and no ingredients, so isCraftable returns
     * false until ingredients are set.
     */
    public CraftingTableRecipe(ItemStack stack){
        super(stack);
        this.pattern = new String[]{ "xxx", "xxx", "xxx" };
        this.ingredients = new ArrayList();
    }

    public List getIngredients(){
        return ingredients;
    }

    /**
     * Linear scan that returns the first ingredient with an equal character, or null; an uppercase
     * argument never matches, because stored characters are lowercase.
     */
    public ShapedIngredient getIngredient(Character ch){
        for (ShapedIngredient ingredient : (List<ShapedIngredient>)ingredients) {
            if (ingredient.getChar().compareTo(ch) == 0) return ingredient;
        }
        return null;
    }

    /**
     * Falls back to an AIR stack, so blank pattern cells yield an empty item rather than null.
     */
    public ItemStack getIngredientItem(Character ch){
        ShapedIngredient ingredient = getIngredient(ch);
        if (ingredient != null) return ingredient.getItem();
        else return new ItemStack(Material.AIR);
    }

    public String @Nullable [] getPattern() {
        return pattern;
    }

    public HashMap getReplaceMap() {
        return replaceMap;
    }

    public HashMap getDecrementDurabilityMap() {
        return decrementDurabilityMap;
    }

    public HashMap getIncrementDurabilityMap() {
        return incrementDurabilityMap;
    }

    public SoundAction getReturnSound() {
        return returnSound;
    }

    @Override
    public void setKey(NamespacedKey key) {
        this.namespacedKey = key;
    }

    @Override
    public boolean isCraftable(){
        return !ingredients.isEmpty();
    }

    /**
     * Groups by the custom item's namespaced id when there is one, otherwise by the material enum
     * name such as DIAMOND_SWORD, so variants of one result share a group.
     */
    public void applyGroup(ShapedRecipe craftingRecipe) {
        if (this.getCustomItem() != null) {
            craftingRecipe.setGroup(this.getCustomItem().namespacedId);
        } else {
            craftingRecipe.setGroup(getStack().getType().toString());
        }
    }

    public void applyGroup(ShapelessRecipe craftingRecipe) {
        if (this.getCustomItem() != null) {
            craftingRecipe.setGroup(this.getCustomItem().namespacedId);
        } else {
            craftingRecipe.setGroup(getStack().getType().toString());
        }
    }

    public static void lowercaseAll(String[] arr) {
        Arrays.setAll(arr, i -> arr[i].toLowerCase());
    }

    /**
     * Shaped recipes need getRecipe to return a ShapedRecipe, or the cast fails.
     */
    public boolean matches(CraftingInventory matrix){
        if (!shapeless) {
            return RecipeMatcher.getInstance().matches((ShapedRecipe) getRecipe(), matrix);
        } else {
            // Counts ingredients for which some non-air grid stack matches; grid items that match
            // no ingredient do not stop a match.
            int i = 0;

            ItemStack itemStack;
            for (ShapedIngredient ingredient : (List<ShapedIngredient>)ingredients) {
                // Null, space, null-item and air ingredients are skipped and not counted, so a
                // list containing any of them can never reach the full count.
                if (ingredient != null && ingredient.getChar().charValue() != ' ' && ingredient.getItem() != null && ingredient.getItem().getType() != Material.AIR) {
                    Iterator iterator = matrix.iterator();

                    while (iterator.hasNext()) {
                        itemStack = (ItemStack) iterator.next();
                        if (itemStack != null && itemStack.getType() != Material.AIR && ingredient.matches(itemStack)) {
                            ++i;
                            break;
                        }
                    }
                }
            }

            // Example: three ingredients, each found somewhere in the grid, gives i = 3 = size, so
            // the grid matches.
            return i == ingredients.size();
        }
    }

    /**
     * Fills slots 0–8 with null first, so empty cells are present as keys.
     */
    public Map getSlotMap() {
        HashMap slotMap = new HashMap();

        for(int i = 0; i < 9; ++i) {
            slotMap.put(i, null);
        }

        if (pattern != null) {
            for(int row = 0; row < pattern.length; ++row) {
                String patternRow = pattern[row];

                for(int column = 0; column < patternRow.length(); ++column) {
                    ShapedIngredient ingredient = getIngredient(patternRow.charAt(column));
                    if (ingredient != null) {
                        // Row-major slot index: row 1, column 2 maps to 3*1+2 = 5; characters with
                        // no ingredient leave their slot null.
                        slotMap.put(3 * row + column, ingredient);
                    }
                }
            }
        } else {
            // Shapeless ingredients fill slots in list order, starting at 0.
            for(int i = 0; i < this.ingredients.size(); ++i) {
                slotMap.put(i, this.ingredients.get(i));
            }
        }

        return slotMap;
    }
}
