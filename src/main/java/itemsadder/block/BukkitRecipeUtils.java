/*
 * Keeps in-memory indexes of custom recipes and tracks which Bukkit recipes have been pushed to
 * the server through FurnaceTracker. The add methods index each recipe by its namespaced name and
 * by the numeric ids of the custom items it consumes or produces, often split again by the
 * recipe's runtime class; the get methods read those indexes back. The static registeredRecipes
 * map is shared by all instances: registerBukkitRecipe skips recipes identical to one already
 * stored under the same key and replaces changed ones, removeUnusedRecipes drops keys the recipe
 * manager no longer knows, and clearAll resets the indexes.
 */
package itemsadder.block;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.function.BiConsumer;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.CraftingRecipe;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BukkitRecipeUtils {
   /**
    * Static, so it outlives any one instance; maps each NamespacedKey sent to FurnaceTracker to
    * its Keyed recipe, in registration order.
    */
   public static HashMap registeredRecipes = new LinkedHashMap();
   /**
    * Keyed by "namespace:key", the same form NamespacedKey.toString() gives, so containsRecipe and
    * getRecipe can take a key's string form.
    */
   private final LinkedHashMap recipesByName;
   /**
    * Numeric custom-item id to recipe keys; filled for both ingredient ids and result ids, so it
    * answers which recipes touch an item either way.
    */
   private final HashMap keysByRecipeId;
   /**
    * Like keysByRecipeId but filled only from ingredient ids.
    */
   private final HashMap keysByItemId;
   /**
    * Runtime recipe class, then numeric id, to recipes; holds both ingredient and result entries.
    * Because getClass() is used as the key, a lookup must pass the exact class, not a supertype.
    */
   private final HashMap recipesByClassAndId;
   /**
    * Same shape as recipesByClassAndId, but ingredient entries only.
    */
   private final HashMap ingredientsByClassAndId;
   /**
    * Filled only by addChoiceRecipe.
    */
   private final HashMap recipeListsById;
   private final HashMap ingredientListsById;
   /**
    * Result entries only, filled only by addRecipe.
    */
   private final HashMap resultsByClassAndId;
   /**
    * resultNames and cacheEntries are appended together in addRecipe, so index i in each refers to
    * the same recipe.
    */
   private final LinkedList resultNames;
   private final LinkedList cacheEntries;
   /**
    * One ItemRecipe wrapper per CustomItem, built lazily by getWrapper; clearAll does not empty
    * it.
    */
   private final LinkedHashMap wrappersByKey = new LinkedHashMap();

   public BukkitRecipeUtils() {
      this.recipesByName = new LinkedHashMap();
      this.keysByRecipeId = new HashMap();
      this.keysByItemId = new HashMap();
      this.recipesByClassAndId = new HashMap();
      this.ingredientsByClassAndId = new HashMap();
      this.resultsByClassAndId = new HashMap();
      this.resultNames = new LinkedList();
      this.cacheEntries = new LinkedList();
      this.recipeListsById = new HashMap();
      this.ingredientListsById = new HashMap();
   }

   public void removeUnusedRecipes() {
      boolean changes = false;
      // Walks the shared map with an explicit iterator so entries can be dropped mid-loop through
      // it.remove() without a ConcurrentModificationException.
      Iterator it = registeredRecipes.entrySet().iterator();

      while(it.hasNext()) {
         NamespacedKey key = (NamespacedKey)((Map.Entry)it.next()).getKey();
         // For fake-namespace keys, the prefix is stripped before lookup. The stripped key is the
         // one looked up, while the prefixed key is the one passed to removeRecipe and whose map
         // entry is removed.
         if (key.getNamespace().startsWith(AbstractRecipeHandler.FAKE_PREFIX)) {
            NamespacedKey strippedKey = new NamespacedKey(key.getNamespace().substring(AbstractRecipeHandler.FAKE_PREFIX.length()), key.getKey());
            if (ItemRegistry.getInstance().recipeManager.getRecipe(strippedKey.toString()) == null) {
               FurnaceTracker.getInstance().removeRecipe(key);
               it.remove();
               PluginLogger.warn("---- Removed fake unused/disabled/failed to load recipe: " + key);
               changes = true;
            }
         } else if (ItemRegistry.getInstance().recipeManager.getRecipe(key.toString()) == null) {
            FurnaceTracker.getInstance().removeRecipe(key);
            it.remove();
            PluginLogger.warn("---- Removed unused/disabled/failed to load recipe: " + key);
            changes = true;
         }
      }

      // Refresh once after the loop instead of once per removal; skipped entirely when every key
      // is still known.
      if (changes) {
         FurnaceTracker.getInstance().refreshRecipes();
      }

   }

   /**
    * With handlesUnregister true, the shared registeredRecipes map and the server registrations
    * are left to the caller; with false, each key is removed from FurnaceTracker before the map is
    * emptied. The instance indexes are cleared either way.
    */
   public void clearAll(boolean handlesUnregister) {
      if (!handlesUnregister && !registeredRecipes.isEmpty()) {
         registeredRecipes.forEach((BiConsumer<NamespacedKey, Keyed>) (key, recipe) -> {
            FurnaceTracker.getInstance().removeRecipe(key);
         });
         registeredRecipes.clear();
         FurnaceTracker.getInstance().refreshRecipes();
      }

      this.recipesByName.clear();
      this.keysByRecipeId.clear();
      this.keysByItemId.clear();
      this.recipesByClassAndId.clear();
      this.ingredientsByClassAndId.clear();
      this.resultsByClassAndId.clear();
      this.resultNames.clear();
      this.cacheEntries.clear();
      this.recipeListsById.clear();
      this.ingredientListsById.clear();
   }

   /**
    * Indexes a recipe by its name and, when it yields a custom item, by that item's id under its
    * runtime class in both the results and recipes maps; a recipe with a vanilla result gets only
    * the name and cache entries.
    */
   public void addRecipe(CustomRecipe recipe) {
      this.recipesByName.put(recipe.namespacedKey.getNamespace() + ":" + recipe.namespacedKey.getKey(), recipe);
      this.resultNames.add(recipe.cachedData);
      // Appended unconditionally, which keeps this list aligned index by index with resultNames.
      this.cacheEntries.add(FurnaceTracker.getInstance().getRecipe(recipe.namespacedKey));
      @Nullable CustomItem resultItem = recipe.getCustomItem();
      if (resultItem != null) {
         ((LinkedList)((HashMap)this.resultsByClassAndId.computeIfAbsent(recipe.getClass(), (clazz) -> {
            return new HashMap();
         })).computeIfAbsent(resultItem.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe);
         ((LinkedList)((HashMap)this.recipesByClassAndId.computeIfAbsent(recipe.getClass(), (clazz) -> {
            return new HashMap();
         })).computeIfAbsent(resultItem.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe);
      }

   }

   /**
    * Indexes a cooking recipe under its ingredient's custom id (both ingredient maps, both key
    * maps, recipesByClassAndId) and under its result's id (keysByRecipeId and recipesByClassAndId
    * only, not resultsByClassAndId). When the ingredient stack resolves to no custom item the
    * first block is skipped, but the result is still indexed.
    */
   public void addIngredientRecipe(CookingRecipeEntry recipe) {
      CustomItem ingredientItem = ItemRegistry.getInstance().getCustomItem(recipe.getIngredient().getItemStack());
      if (ingredientItem != null) {
         ((LinkedList)this.ingredientListsById.computeIfAbsent(ingredientItem.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe);
         ((LinkedList)this.keysByItemId.computeIfAbsent(ingredientItem.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe.namespacedKey);
         ((LinkedList)((HashMap)this.ingredientsByClassAndId.computeIfAbsent(recipe.getClass(), (clazz) -> {
            return new HashMap();
         })).computeIfAbsent(ingredientItem.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe);
         ((LinkedList)((HashMap)this.recipesByClassAndId.computeIfAbsent(recipe.getClass(), (clazz) -> {
            return new HashMap();
         })).computeIfAbsent(ingredientItem.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe);
         ((LinkedList)this.keysByRecipeId.computeIfAbsent(ingredientItem.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe.namespacedKey);
      }

      @Nullable CustomItem resultItem = recipe.getCustomItem();
      if (resultItem != null) {
         ((LinkedList)this.keysByRecipeId.computeIfAbsent(resultItem.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe.namespacedKey);
         ((LinkedList)((HashMap)this.recipesByClassAndId.computeIfAbsent(recipe.getClass(), (clazz) -> {
            return new HashMap();
         })).computeIfAbsent(resultItem.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe);
      }

   }

   /**
    * Takes one shaped ingredient of a crafting-table recipe; only choices carrying a custom id are
    * indexed, and this is the only method that fills recipeListsById.
    */
   public void addChoiceRecipe(CraftingTableRecipe recipe, ShapedIngredient choice) {
      if (choice.hasCustomId()) {
         Integer customId = choice.getCustomId();
         ((LinkedList)this.keysByRecipeId.computeIfAbsent(customId, (id) -> {
            return new LinkedList();
         })).add(recipe.namespacedKey);
         ((LinkedList)this.recipeListsById.computeIfAbsent(customId, (id) -> {
            return new LinkedList();
         })).add(recipe);
         ((LinkedList)this.keysByItemId.computeIfAbsent(customId, (id) -> {
            return new LinkedList();
         })).add(recipe.namespacedKey);
         ((LinkedList)this.ingredientListsById.computeIfAbsent(customId, (id) -> {
            return new LinkedList();
         })).add(recipe);
         ((LinkedList)((HashMap)this.ingredientsByClassAndId.computeIfAbsent(recipe.getClass(), (clazz) -> {
            return new HashMap();
         })).computeIfAbsent(customId, (id) -> {
            return new LinkedList();
         })).add(recipe);
         ((LinkedList)((HashMap)this.recipesByClassAndId.computeIfAbsent(recipe.getClass(), (clazz) -> {
            return new HashMap();
         })).computeIfAbsent(customId, (ingredientId) -> {
            return new LinkedList();
         })).add(recipe);
      }

   }

   /**
    * Adds only the result id to keysByRecipeId; no class map is touched here.
    */
   public void addRecipeResult(CraftingTableRecipe recipe) {
      if (recipe.getCustomItem() != null) {
         ((LinkedList)this.keysByRecipeId.computeIfAbsent(recipe.getCustomItem().numericId, (id) -> {
            return new LinkedList();
         })).add(recipe.namespacedKey);
      }

   }

   /**
    * Indexes the second and third smithing ingredients through addRecipeItems, then the result id;
    * resultsByClassAndId is not filled here, so getResults finds smithing recipes only if
    * addRecipe also ran for them.
    */
   public void addShapedRecipe(SmithingRecipe recipe) {
      this.addRecipeItems(recipe, recipe.secondIngredient);
      this.addRecipeItems(recipe, recipe.thirdIngredient);
      @Nullable CustomItem resultItem = recipe.getCustomItem();
      if (resultItem != null) {
         ((LinkedList)this.keysByRecipeId.computeIfAbsent(resultItem.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe.namespacedKey);
         ((LinkedList)((HashMap)this.recipesByClassAndId.computeIfAbsent(recipe.getClass(), (clazz) -> {
            return new HashMap();
         })).computeIfAbsent(resultItem.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe);
      }

   }

   /**
    * An ingredient that resolves to no custom item is skipped without any entry.
    */
   public void addRecipeItems(SmithingRecipe recipe, SmithingIngredient ingredient) {
      CustomItem item = ItemRegistry.getInstance().getCustomItem(ingredient.getItem());
      if (item != null) {
         ((LinkedList)this.ingredientListsById.computeIfAbsent(item.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe);
         ((LinkedList)this.keysByItemId.computeIfAbsent(item.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe.namespacedKey);
         ((LinkedList)((HashMap)this.ingredientsByClassAndId.computeIfAbsent(recipe.getClass(), (clazz) -> {
            return new HashMap();
         })).computeIfAbsent(item.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe);
         ((LinkedList)((HashMap)this.recipesByClassAndId.computeIfAbsent(recipe.getClass(), (clazz) -> {
            return new HashMap();
         })).computeIfAbsent(item.numericId, (ingredientId) -> {
            return new LinkedList();
         })).add(recipe);
         ((LinkedList)this.keysByRecipeId.computeIfAbsent(item.numericId, (id) -> {
            return new LinkedList();
         })).add(recipe.namespacedKey);
      }

   }

   /**
    * Caching gives one wrapper instance per item, which lets collectRecipes test set membership of
    * the wrapper reliably.
    */
   public ItemRecipe getWrapper(CustomItem customItem) {
      ItemRecipe recipe = (ItemRecipe)this.wrappersByKey.get(customItem);
      if (recipe != null) {
         return recipe;
      } else {
         recipe = new ItemRecipe(customItem);
         this.wrappersByKey.put(customItem, recipe);
         return recipe;
      }
   }

   public boolean containsRecipe(String key) {
      return this.recipesByName.containsKey(key);
   }

   public LinkedList getResults(Class clazz, CustomItem item) {
      return this.lookup(clazz, item, (HashMap)this.resultsByClassAndId.get(clazz));
   }

   public LinkedList getRecipes(Class clazz, CustomItem item) {
      return this.lookup(clazz, item, (HashMap)this.recipesByClassAndId.get(clazz));
   }

   public LinkedList getIngredients(Class clazz, CustomItem item) {
      return this.lookup(clazz, item, (HashMap)this.ingredientsByClassAndId.get(clazz));
   }

   /**
    * Returns a fresh empty list when the class or id was never indexed, but otherwise the live
    * internal list, so adding to the returned list changes the index.
    */
   @NotNull
   private LinkedList lookup(Class clazz, CustomItem item, HashMap map) {
      if (map == null) {
         return new LinkedList();
      } else {
         LinkedList list = (LinkedList)map.get(item.numericId);
         return list == null ? new LinkedList() : list;
      }
   }

   /**
    * Unlike getResults, returns null for an item whose id was never indexed.
    */
   public LinkedList getKeys(CustomItem item) {
      return (LinkedList)this.keysByRecipeId.get(item.numericId);
   }

   @Nullable
   public CustomRecipe getRecipe(String key) {
      return (CustomRecipe)this.recipesByName.get(key);
   }

   public LinkedHashMap getRecipeMap() {
      return this.recipesByName;
   }

   @Nullable
   public LinkedList getCacheEntries() {
      return this.cacheEntries;
   }

   @Nullable
   public LinkedList getResultNames() {
      return this.resultNames;
   }

   /**
    * Null when no choice recipe used this item as a custom ingredient.
    */
   @Nullable
   public LinkedList getRecipeList(CustomItem ingredient) {
      return (LinkedList)this.recipeListsById.get(ingredient.numericId);
   }

   @Nullable
   public LinkedList getIngredientList(CustomItem ingredient) {
      return (LinkedList)this.ingredientListsById.get(ingredient.numericId);
   }

   public static void registerBukkitRecipe(Recipe recipe) {
      // The cast throws ClassCastException for a recipe that is not Keyed.
      Keyed keyedRecipe = (Keyed)recipe;
      NamespacedKey key = keyedRecipe.getKey();
      // Same-key recipes are compared field by field; a full match returns early, and any mismatch
      // breaks out of the labeled block to re-register.
      if (!registeredRecipes.isEmpty()) {
         Keyed prev = (Keyed)registeredRecipes.get(key);
         if (prev != null) {
            // An identical recipe is already registered under this key, nothing to do
            identicalCheck: {
               if (recipe instanceof CraftingRecipe) {
                  // Crafting recipes must share a similar result and the same category before the
                  // shape or ingredient choices are compared.
                  if (!(prev instanceof CraftingRecipe) || !((CraftingRecipe)prev).getResult().isSimilar(recipe.getResult()) || !((CraftingRecipe)prev).getCategory().equals(((CraftingRecipe)recipe).getCategory())) {
                     break identicalCheck;
                  }

                  if (prev instanceof ShapedRecipe) {
                     // Shaped recipes match only if the rows are equal in order and every
                     // character maps to an equal choice; rows {"AA","B "} against {"AA"," B"}
                     // differ and force re-registration.
                     if (!(recipe instanceof ShapedRecipe) || !Arrays.equals(((ShapedRecipe)prev).getShape(), ((ShapedRecipe)recipe).getShape())) {
                        break identicalCheck;
                     }

                     if (!((ShapedRecipe)prev).getChoiceMap().equals(((ShapedRecipe)recipe).getChoiceMap())) {
                        break identicalCheck;
                     }

                     return;
                  }

                  // A stored crafting recipe that is neither shaped nor shapeless fails loudly
                  // here rather than being replaced.
                  if (!(prev instanceof ShapelessRecipe)) {
                     throw new IllegalStateException("Recipe type not supported: " + prev.getClass());
                  }

                  if (!(recipe instanceof ShapelessRecipe) || !((ShapelessRecipe)prev).getChoiceList().equals(((ShapelessRecipe)recipe).getChoiceList())) {
                     break identicalCheck;
                  }

                  return;
               }

               // Reached only when the new recipe is not a CraftingRecipe; a cooking recipe counts
               // as identical only if result, cooking time, experience and input item all match,
               // so changing the cook time from 200 to 100 ticks re-registers it.
               if (!(recipe instanceof CookingRecipe) || !(prev instanceof CookingRecipe) || !((CookingRecipe)prev).getResult().isSimilar(recipe.getResult()) || ((CookingRecipe)prev).getCookingTime() != ((CookingRecipe)recipe).getCookingTime() || ((CookingRecipe)prev).getExperience() != ((CookingRecipe)recipe).getExperience() || !((CookingRecipe)prev).getInputChoice().getItemStack().isSimilar(((CookingRecipe)recipe).getInputChoice().getItemStack())) {
                  break identicalCheck;
               }

               return;
            }
         }
      }

      // If FurnaceTracker rejects the key as already used, the old registration is removed and the
      // new recipe added in its place; finally then records the new recipe under the key in the
      // shared map on both paths.
      try {
         FurnaceTracker.getInstance().addRecipe(recipe);
      } catch (IllegalStateException ex) {
         // Already registered with different content: replace it
         FurnaceTracker.getInstance().removeRecipe(key);
         FurnaceTracker.getInstance().addRecipe(recipe);
      } finally {
         registeredRecipes.put(key, keyedRecipe);
      }

   }
}
