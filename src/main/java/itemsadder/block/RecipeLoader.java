/*
 * Reads recipe definitions from per-namespace YAML files into pending lists and later hands them
 * to the server's recipe registries. loadRecipes walks each file's recipes section in four passes:
 * crafting_table, cooking, smithing and anvil_repair. Each pass runs only when its
 * ItemsAdderSettings flag is on, resolves result and ingredient ids through ItemRegistry, and
 * wraps each built recipe in a RecipeEntry with its namespace and id. Anvil recipes go straight to
 * the AnvilRecipeManager instead of a list. registerRecipes must run afterwards: it applies the
 * three lists, empties them, then prunes unused recipes and resets FurnaceTracker. Invalid entries
 * are logged and skipped rather than aborting the load.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;
import org.jetbrains.annotations.Nullable;

public class RecipeLoader {
    /**
     * Set by loadRecipes on entry, even when every recipe type is disabled; registerRecipes throws
     * while it is false.
     */
    boolean preloaded;
    /**
     * The three lists hold RecipeEntry objects between loadRecipes and registerRecipes.
     */
    List craftingRecipes;
    List cookingRecipes;
    List smithingRecipes;

    public RecipeLoader() {
        // synchronizedList makes each individual add and clear lock the list; iterating over it
        // still needs the caller to hold that lock.
        this.craftingRecipes = Collections.synchronizedList(new ArrayList());
        this.cookingRecipes = Collections.synchronizedList(new ArrayList());
        this.smithingRecipes = Collections.synchronizedList(new ArrayList());
    }

    /**
     * Fills the pending lists from the values of recipeFiles, which are cast to ConfigFile; the
     * map keys are never read. Within one file the passes run crafting, then cooking, then
     * smithing, then anvil. Each recipe id is handled on its own, so one bad entry does not stop
     * the rest. A second call appends to the lists without clearing them.
     */
    public void loadRecipes(ItemRegistry itemLookup, Map recipeFiles, @Nullable AnvilRecipeManager anvilManager) {
        // Marked before the settings check, so registerRecipes still works when recipes are
        // globally disabled; it then applies empty lists.
        this.preloaded = true;
        if (!ItemsAdderSettings.anyRecipesEnabled) {
            return;
        }
        for (ConfigFile file : (Collection<ConfigFile>) recipeFiles.values()) {
            String namespace = file.getString("info.namespace");
            // A file with no recipes key is skipped entirely, before any per-type section is
            // looked up.
            if (file.getKeysAt("recipes") == null) {
                if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading"))
                    PluginLogger.log(ChatColor.YELLOW + "    No recipes found in file " + file.getName());
                continue;
            }
            if (ItemsAdderSettings.craftingRecipesEnabled) {
                for (String id : file.getKeysAt("recipes.crafting_table")) {
                    ConfigSection section = file.getSectionWrapper("recipes.crafting_table." + id);
                    // Recipes default to enabled; only an explicit enabled: false skips one.
                    if (!section.getBooleanOr("enabled", true)) {
                        if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading-disabled"))
                            PluginLogger.log("    Ignored disabled crafting_table recipe: " + id);
                        continue;
                    }
                    if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading"))
                        PluginLogger.log(ChatColor.WHITE + "Loading crafting_table recipe: " + id);
                    int amount = section.getIntOr("result.amount", 1);
                    // Crafting recipes are shaped unless shapeless: true is set.
                    boolean shaped = !section.getBooleanOr("shapeless", false);
                    String resultId = section.getString("result.item");
                    // The amount is set once on this stack, and the same object is passed to every
                    // pattern variant built below.
                    ItemStack resultItem = itemLookup.getStack(resultId);
                    if (resultItem == null) {
                        PluginLogger.log(ChatColor.YELLOW + "[Recipes] '" + id + "'. Result item '" + resultId + "' not found. File " + file.getPath());
                        continue;
                    }
                    resultItem.setAmount(amount);
                    if (shaped) {
                        String[] pattern;
                        // Each "pattern*" key becomes its own recipe, suffixed with a running index
                        int i = 0;
                        // Only direct keys of the recipe section are scanned, and keys such as
                        // result or ingredients are dropped by the prefix check. Example: keys
                        // pattern and pattern_alt yield ids id_0 and id_1. If pattern fails,
                        // pattern_alt becomes id_0, because i only advances after a successful
                        // add.
                        for (String patternKey : (List<String>) section.getKeyList(false)) {
                            Pair2 resultPair;
                            ResultSupplier2 ingredient;
                            if (!patternKey.startsWith("pattern")) continue;
                            // Ingredients and return-item maps are rebuilt for each pattern key,
                            // so every variant owns separate collections.
                            ArrayList<ShapedIngredient> ingredients = new ArrayList<ShapedIngredient>();
                            ConfigurationSection ingredientsSection = section.getConfigurationSection("ingredients");
                            if (ingredientsSection == null) {
                                PluginLogger.error("[Recipes] '" + id + "'. Missing 'ingredients' attribute. File: " + file.getPath());
                                continue;
                            }
                            boolean error = false;
                            // The first character of each ingredient key is the symbol used in the
                            // pattern rows; key X matches 'X' in a row like "XXX", and longer keys
                            // are cut to that one character.
                            for (String ingredientKey : ingredientsSection.getKeys(false)) {
                                resultPair = RecipeLoader.readIngredient(itemLookup, ingredientsSection, ingredientKey, id, file);
                                ingredient = (ResultSupplier2) resultPair.first;
                                String ingredientId = (String) resultPair.second;
                                if (ingredient != null) {
                                    ingredients.add(new ShapedIngredient(Character.valueOf(ingredientKey.charAt(0)), ingredient));
                                    continue;
                                }
                                PluginLogger.error("[Recipes] '" + id + "'. Ingredient not found '" + ingredientId + "'. File: " + file.getPath());
                                // The loop keeps reading, so every missing ingredient is logged
                                // before this pattern variant is dropped.
                                error = true;
                            }
                            if (error) continue;
                            HashMap<ItemStack, ItemStack> replace = new HashMap<ItemStack, ItemStack>();
                            // return_items.replace maps the id of a consumed item to the id of the
                            // item given back. A pair whose side fails to resolve is logged and
                            // left out, but the recipe is still built.
                            if (section.hasPath("return_items.replace")) {
                                ConfigurationSection replaceSection = section.getConfigurationSection("return_items.replace");
                                for (String key : replaceSection.getKeys(false)) {
                                    ItemStack is = itemLookup.getStack(key);
                                    if (is == null) {
                                        PluginLogger.error("[Recipes] '" + id + "'. Replace item not found '" + key + "'. File: " + file.getPath());
                                        continue;
                                    }
                                    ItemStack replacement = itemLookup.getStack(replaceSection.getString(key));
                                    if (replacement == null) {
                                        PluginLogger.error("[Recipes] '" + id + "'. Replacement item not found '" + replaceSection.getString(key) + "'. File: " + file.getPath());
                                        continue;
                                    }
                                    replace.put(is, replacement);
                                }
                            }
                            HashMap<ItemStack, Integer> remove = new HashMap<ItemStack, Integer>();
                            // Each child of decrement_durability holds an item id and an amount.
                            // The resolved stack is the map key, so two children resolving to
                            // equal stacks keep only the later amount.
                            if (section.hasPath("return_items.decrement_durability")) {
                                ConfigurationSection removeSection = section.getConfigurationSection("return_items.decrement_durability");
                                for (String key : removeSection.getKeys(false)) {
                                    remove.put(itemLookup.getStack(removeSection.getString(key + ".item")), removeSection.getInt(key + ".amount"));
                                }
                            }
                            HashMap<ItemStack, Integer> add = new HashMap<ItemStack, Integer>();
                            if (section.hasPath("return_items.increment_durability")) {
                                ConfigurationSection addSection = section.getConfigurationSection("return_items.increment_durability");
                                for (String key : addSection.getKeys(false)) {
                                    add.put(itemLookup.getStack(addSection.getString(key + ".item")), addSection.getInt(key + ".amount"));
                                }
                            }
                            try {
                                // Each string in the pattern list is one row of the crafting grid.
                                pattern = (String[]) section.getStringList(patternKey).toArray(new String[0]);
                                // permission_suffix takes precedence over permission; with neither
                                // present the permission is null.
                                String permission = section.getStringOr("permission_suffix", section.getStringOr("permission", null));
                                // When return_items.play_sound is absent, the sound defaults to an
                                // empty name, volume 0.3, pitch 1.0, no category and stop_previous
                                // true.
                                CraftingTableRecipe entry = new CraftingTableRecipe(file, section.getCurrentPath(), permission, replace, remove, add, new SoundAction(section.getStringOr("return_items.play_sound.name", ""), section.getFloatOr("return_items.play_sound.volume", 0.3f), section.getFloatOr("return_items.play_sound.pitch", 1.0f), section.getStringOr("return_items.play_sound.category", null), section.getBooleanOr("return_items.play_sound.stop_previous", true)), resultItem, pattern, ingredients);
                                String fileIdKey = id + "_" + i;
                                this.craftingRecipes.add(new RecipeEntry(entry, namespace, fileIdKey));
                                ++i;
                            } catch (Throwable e) {
                                PluginLogger.error("[Recipes] '" + id + "'. Failed to load. File: " + file.getPath(), e);
                            }
                        }
                        // Shaped recipes never fall through into the shapeless branch below.
                        continue;
                    }
                    // Shapeless path: one recipe per id, stored under the bare id with no numeric
                    // suffix.
                    ArrayList<ShapedIngredient> ingredients = new ArrayList<ShapedIngredient>();
                    ConfigurationSection ingredientsSection = section.getConfigurationSection("ingredients");
                    if (ingredientsSection == null) {
                        PluginLogger.error("[Recipes] '" + id + "'. Missing 'ingredients' attribute. File: " + file.getPath());
                        continue;
                    }
                    boolean error = false;
                    boolean duplicate = false;
                    for (String ingredientKey : ingredientsSection.getKeys(false)) {
                        Pair2 resultPair = RecipeLoader.readIngredient(itemLookup, ingredientsSection, ingredientKey, id, file);
                        ResultSupplier2 ingredient = (ResultSupplier2) resultPair.first;
                        String ingredientId = (String) resultPair.second;
                        if (ingredient != null) {
                            ShapedIngredient shapedIngredient = new ShapedIngredient(Character.valueOf(ingredientKey.charAt(0)), ingredient);
                            ArrayList<ShapedIngredient> ingredientsWithSameItem = ingredients;
                            int size = ingredientsWithSameItem.size();
                            int n = 0;
                            // Compares the new ingredient with every one already collected, so a
                            // matching pair is reported when the second is read. The new one is
                            // still added, and the flag rejects the whole recipe afterwards.
                            // Example: keys a and b that match the same item log one duplicate
                            // error and the recipe is skipped.
                            while (n < size) {
                                ShapedIngredient ingredientWithSameItem = ingredientsWithSameItem.get(n);
                                if (ingredientWithSameItem.matches(shapedIngredient.getItem())) {
                                    PluginLogger.error("[Recipes] '" + id + "'. Duplicate ingredient '" + ingredientId + "'. File: " + file.getPath());
                                    duplicate = true;
                                }
                                ++n;
                            }
                            ingredients.add(shapedIngredient);
                            continue;
                        }
                        PluginLogger.error("[Recipes] '" + id + "'. Ingredient '" + ingredientId + "' not found. File: " + file.getPath());
                        error = true;
                    }
                    if (error || duplicate) continue;
                    HashMap<ItemStack, ItemStack> replace = new HashMap<ItemStack, ItemStack>();
                    if (section.hasPath("return_items.replace")) {
                        ConfigurationSection replaceSection = section.getConfigurationSection("return_items.replace");
                        for (String key : replaceSection.getKeys(false)) {
                            ItemStack is = itemLookup.getStack(key);
                            if (is == null) {
                                PluginLogger.error("[Recipes] '" + id + "'. Replace item not found '" + key + "'. File: " + file.getPath());
                                continue;
                            }
                            ItemStack replacement = itemLookup.getStack(replaceSection.getString(key));
                            if (replacement == null) {
                                PluginLogger.error("[Recipes] '" + id + "'. Replacement item not found '" + replaceSection.getString(key) + "'. File: " + file.getPath());
                                continue;
                            }
                            replace.put(is, replacement);
                        }
                    }
                    HashMap<ItemStack, Integer> remove = new HashMap<ItemStack, Integer>();
                    if (section.hasPath("return_items.decrement_durability")) {
                        ConfigurationSection removeSection = section.getConfigurationSection("return_items.decrement_durability");
                        for (String key : removeSection.getKeys(false)) {
                            remove.put(itemLookup.getStack(removeSection.getString(key + ".item")), removeSection.getInt(key + ".amount"));
                        }
                    }
                    HashMap<ItemStack, Integer> add = new HashMap<ItemStack, Integer>();
                    if (section.hasPath("return_items.increment_durability")) {
                        ConfigurationSection addSection = section.getConfigurationSection("return_items.increment_durability");
                        for (String key : addSection.getKeys(false)) {
                            add.put(itemLookup.getStack(addSection.getString(key + ".item")), addSection.getInt(key + ".amount"));
                        }
                    }
                    try {
                        // Only the permission key is read here, not permission_suffix, and this
                        // constructor takes no pattern.
                        CraftingTableRecipe entry = new CraftingTableRecipe(file, section.getCurrentPath(), section.getStringOr("permission", null), replace, remove, add, new SoundAction(section.getStringOr("return_items.play_sound.name", ""), section.getFloatOr("return_items.play_sound.volume", 0.3f), section.getFloatOr("return_items.play_sound.pitch", 1.0f), section.getStringOr("return_items.play_sound.category", null), section.getBooleanOr("return_items.play_sound.stop_previous", true)), resultItem, ingredients);
                        this.craftingRecipes.add(new RecipeEntry(entry, namespace, id));
                    } catch (Throwable e) {
                        PluginLogger.error("[Recipes] '" + id + "'. Failed to load. File: " + file.getPath(), e);
                    }
                }
            }
            if (ItemsAdderSettings.cookingRecipesEnabled) {
                for (String id : file.getKeysAt("recipes.cooking")) {
                    ConfigSection section = file.getSectionWrapper("recipes.cooking." + id);
                    if (!section.getBooleanOr("enabled", true)) {
                        if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading-disabled"))
                            PluginLogger.log("    Ignored disabled cooking recipe: " + id);
                        continue;
                    }
                    if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading"))
                        PluginLogger.log(ChatColor.WHITE + "Loading cooking recipe: " + id);
                    // One cooking entry is created per listed machine, all under the same id; with
                    // no machines listed nothing is added. The result and ingredient are looked up
                    // again for each machine.
                    for (String furnace : section.getStringList("machines")) {
                        String resultId = section.getString("result.item");
                        ItemStack resultItem = itemLookup.getStack(resultId);
                        if (resultItem == null) {
                            PluginLogger.log(ChatColor.YELLOW + "[Recipes] '" + id + "'. Result item '" + resultId + "' not found. File " + file.getPath());
                            continue;
                        }
                        resultItem.setAmount(section.getIntOr("result.amount", 1));
                        String ingredientId = section.getStringOr("ingredient.item", "");
                        // The file path goes to resolveIngredient here, while the smithing lookups
                        // below pass null.
                        Object ingredientResult = itemLookup.resolveIngredient(ingredientId, file.getPath());
                        if (ingredientResult != null) {
                            // exp defaults to -1.0 and cook_time to 200. permission_suffix again
                            // overrides permission, but the fallback is an empty string rather
                            // than null.
                            CookingRecipeEntry entry = new CookingRecipeEntry(file, section.getCurrentPath(), section.getStringOr("permission_suffix", section.getStringOr("permission", "")), resultItem, new RecipeIngredient(ingredientResult), section.getFloatOr("exp", -1.0f), section.getIntOr("cook_time", 200));
                            // The machine name must parse as a Material. An unknown name skips
                            // only that machine's entry, which has already been built by this
                            // point.
                            Material furnaceType = ConfigFile.parseMaterialOr(furnace, null);
                            if (furnaceType == null) {
                                PluginLogger.error("[Recipes] '" + id + "'. Invalid furnace type '" + furnace + "'. File: " + file.getPath());
                                continue;
                            }
                            entry.setFurnaceType(furnaceType);
                            this.cookingRecipes.add(new RecipeEntry(entry, namespace, id));
                            continue;
                        }
                        PluginLogger.log(ChatColor.YELLOW + "[Recipes] '" + id + "'. Ingredient item '" + ingredientId + "' not found. File " + file.getPath());
                    }
                }
            }
            if (ItemsAdderSettings.smithingRecipesEnabled) {
                for (String id : file.getKeysAt("recipes.smithing")) {
                    ConfigSection section = file.getSectionWrapper("recipes.smithing." + id);
                    assert (section != null);
                    if (!section.getBooleanOr("enabled", true)) {
                        if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading-disabled"))
                            PluginLogger.log("    Ignored disabled smithing recipe: " + id);
                        continue;
                    }
                    if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading"))
                        PluginLogger.log(ChatColor.WHITE + "Loading smithing recipe: " + id);
                    String resultId = section.getString("result.item");
                    ItemStack resultItem = itemLookup.getStack(resultId);
                    if (resultItem == null) {
                        PluginLogger.log(ChatColor.YELLOW + "[Recipes] '" + id + "'. Result item '" + resultId + "' not found. File " + file.getPath());
                        continue;
                    }
                    resultItem.setAmount(section.getIntOr("result.amount", 1));
                    String templateId = section.getStringOr("template", "");
                    // A missing template only causes a warning; the recipe is still built with a
                    // null template, while base and addition are required below.
                    Object templateIngredient = itemLookup.resolveIngredient(templateId, null);
                    if (templateIngredient == null) {
                        PluginLogger.warn("[Recipes] '" + id + "'. Template item '" + templateId + "' not found. File " + file.getPath());
                    }
                    String baseId = section.getStringOr("base", "");
                    Object baseIngredient = itemLookup.resolveIngredient(baseId, null);
                    if (baseIngredient == null) {
                        PluginLogger.warn("[Recipes] '" + id + "'. Base item '" + baseId + "' not found. File " + file.getPath());
                    }
                    String addId = section.getStringOr("addition", "");
                    Object additionIngredient = itemLookup.resolveIngredient(addId, null);
                    if (additionIngredient == null) {
                        PluginLogger.warn("[Recipes] '" + id + "'. Addition item '" + addId + "' not found. File " + file.getPath());
                    }
                    SmithingRecipe entry = null;
                    if (baseIngredient != null && additionIngredient != null) {
                        // Chooses which parts of the base item carry over to the result. Name,
                        // lore, enchants and other NBT default to true; durability, custom model
                        // data and material default to false.
                        FlagSet moveFlags = new FlagSet(section.getBooleanOr("result.move_attributes.name", true), section.getBooleanOr("result.move_attributes.lore", true), section.getBooleanOr("result.move_attributes.enchants", true), section.getBooleanOr("result.move_attributes.durability", false), section.getBooleanOr("result.move_attributes.custom_model_data", false), section.getBooleanOr("result.move_attributes.material", false), section.getBooleanOr("result.move_attributes.other_nbt", true));
                        String permission = section.getStringOr("permission_suffix", section.getStringOr("permission", ""));
                        entry = new SmithingRecipe(file, section.getCurrentPath(), permission, resultItem, new SmithingIngredient(templateIngredient), new SmithingIngredient(baseIngredient), new SmithingIngredient(additionIngredient), moveFlags);
                    }
                    // entry stays null when base or addition failed to resolve, so the recipe is
                    // skipped after its warnings.
                    if (entry == null) continue;
                    this.smithingRecipes.add(new RecipeEntry(entry, namespace, id));
                }
            }
            // The continue moves on to the next file, skipping the anvil pass when anvil recipes
            // are disabled.
            if (!ItemsAdderSettings.anvilRecipesEnabled) continue;
            for (String id : file.getKeysAt("recipes.anvil_repair")) {
                ConfigSection section = file.getSectionWrapper("recipes.anvil_repair." + id);
                if (!section.getBooleanOr("enabled", true)) {
                    if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading-disabled"))
                        PluginLogger.log("    Ignored disabled anvil_repair recipe: " + id);
                    continue;
                }
                if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading"))
                    PluginLogger.log(ChatColor.WHITE + "Loading anvil_repair recipe: " + id);
                String resultItemId = section.getString("item");
                ItemStack resultItem = itemLookup.getStack(resultItemId);
                if (resultItem == null) {
                    PluginLogger.warn("[Recipes] '" + id + "'. Result item '" + resultItemId + "' not found. File: " + file.getPath());
                    continue;
                }
                // Both the repaired item and the repair material must resolve to stacks. Here
                // ingredients go through getStack, not resolveIngredient as in the cooking and
                // smithing passes.
                String ingredientItemId = section.getString("ingredient");
                ItemStack ingredientItem = itemLookup.getStack(ingredientItemId);
                if (ingredientItem == null) {
                    PluginLogger.warn("[Recipes] '" + id + "'. Ingredient item '" + ingredientItemId + "' not found. File: " + file.getPath());
                    continue;
                }
                // Anvil recipes skip the pending lists and reach the manager as soon as they are
                // read, so registerRecipes never touches them.
                anvilManager.onRecipeLoaded(new AnvilRecipe(file, section.getCurrentPath(), section.getStringOr("permission_suffix", section.getStringOr("permission", "")), resultItem, ingredientItem), namespace, id);
            }
        }
    }

    /**
     * Second phase: pushes each pending list to its registry when that recipe type is enabled. The
     * smithing step is also skipped when smithingRegistry is null.
     */
    public void registerRecipes(@Nullable CraftingRecipes craftingRegistry, @Nullable CookingRecipeManager cookingManager, @Nullable SmithingRecipeRegistry smithingRegistry) {
        // loadRecipes must have run at least once; the flag is never reset, so later calls only
        // need some earlier load.
        if (!this.preloaded) {
            throw new RuntimeException("bro you should first preload the recipes.");
        }
        if (ItemsAdderSettings.craftingRecipesEnabled) {
            RecipeEntry.applyAll(craftingRegistry, this.craftingRecipes);
        }
        if (ItemsAdderSettings.cookingRecipesEnabled) {
            RecipeEntry.applyAll(cookingManager, this.cookingRecipes);
        }
        if (smithingRegistry != null && ItemsAdderSettings.smithingRecipesEnabled) {
            RecipeEntry.applyAll(smithingRegistry, this.smithingRecipes);
        }
        // The lists are emptied after applying, so calling again without a new loadRecipes applies
        // nothing.
        this.craftingRecipes.clear();
        this.cookingRecipes.clear();
        this.smithingRecipes.clear();

        // Runs only after the new crafting, cooking and smithing entries have been applied.
        ItemRegistry.getInstance().recipeManager.removeUnusedRecipes();

        // The furnace tracker's pending state is cleared before flush is called.
        FurnaceTracker.getInstance().clearPending();
        FurnaceTracker.getInstance().flush();
    }

    /**
     * Resolves one entry of an ingredients section and returns the resolved source paired with the
     * id it read, so callers can log that id on failure. A plain string value is looked up through
     * getIngredientSource. A nested section needs an item key naming a Material; POTION or
     * SPLASH_POTION with a potion_type becomes a potion stack of that base type. Any other
     * material falls through to getIngredientSource with the item string. A missing item, unknown
     * material or bad potion type returns a null first element.
     */
    private static Pair2 readIngredient(ItemRegistry itemLookup, ConfigurationSection ingredientsSection, String ingredientKey, String id, ConfigFile file) {
        ResultSupplier2 ingredient = null;
        String ingredientId;
        if (ingredientsSection.get(ingredientKey) instanceof MemorySection) {
            ingredientId = ingredientsSection.getString(ingredientKey + ".item", null);
            if (ingredientId == null) {
                PluginLogger.error("[Recipes] '" + id + "'. Missing 'item' property for ingredient '" + ingredientKey + "'. File: " + file.getPath());
                return Pair2.of(ingredient, ingredientId);
            }
            Material mat = EnumParser.parseEnumOrNull(ingredientId, Material.class);
            if (mat == null) {
                PluginLogger.error("[Recipes] '" + id + "'. Item '" + ingredientId + "' not found for ingredient '" + ingredientKey + "'. File: " + file.getPath());
                return Pair2.of(ingredient, ingredientId);
            }
            // Example: item POTION with potion_type set builds a potion stack here. Item POTION
            // without potion_type, or item STONE, skips this block and is resolved by id below.
            if (mat == Material.POTION || mat == Material.SPLASH_POTION) {
                String potionId = ingredientsSection.getString(ingredientKey + ".potion_type", null);
                if (potionId != null) {
                    PotionType pt = ConfigFile.parsePotionType(potionId);
                    if (pt == null) {
                        PluginLogger.error("[Recipes] '" + id + "'. Invalid potion type '" + potionId + "' for ingredient '" + ingredientKey + "'. File: " + file.getPath());
                        return Pair2.of(ingredient, ingredientId);
                    }
                    ItemStack potion = new ItemStack(mat);
                    // getItemMeta returns a copy, so the edited meta has to be written back with
                    // setItemMeta to take effect.
                    PotionMeta meta = (PotionMeta) potion.getItemMeta();
                    meta.setBasePotionType(pt);
                    potion.setItemMeta(meta);
                    ingredient = new StackResult(potion);
                }
            }
        } else {
            ingredientId = ingredientsSection.getString(ingredientKey);
        }
        if (ingredient == null) {
            ingredient = itemLookup.getIngredientSource(ingredientId);
        }
        return Pair2.of(ingredient, ingredientId);
    }
}
