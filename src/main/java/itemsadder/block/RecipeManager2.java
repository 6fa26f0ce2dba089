/*
 * Contract for per-type recipe managers, plus shared helpers that gather every recipe linked to a
 * custom item. collectRecipes asks each of the four registry handlers that is present for the
 * item's recipes and, for placed blocks, also follows their loot drops through getRelatedRecipes,
 * which calls back into collectRecipes for each drop's source item; the static GATHERING set stops
 * that mutual recursion from looping. resolveKey picks the key a newly loaded recipe registers
 * under, renaming duplicates that come from config files.
 */
package itemsadder.block;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.Nullable;

public interface RecipeManager2<T extends CustomRecipe> {
   String getRecipeType();

   void onRecipeLoaded(T recipe, String namespace, String itemId);

   List getRecipesFor(CustomItem item);

   List getKeysFor(CustomItem item);

   /** Blocks whose related recipes are being gathered, so drops that lead back to one stop there. */
   Set<PlacedCustomBlock> GATHERING = new HashSet<>();

   /**
    * GATHERING is an interface field, so it is static and shared by every manager. If the block is
    * already being gathered, add returns false and an empty set comes back, ending a cycle such as
    * block A dropping an item sourced from block B whose drops are sourced from A.
    */
   default Set getRelatedRecipes(PlacedCustomBlock cBlock) {
      Set recipes = new LinkedHashSet();
      List blockHooks = (List)ItemRegistry.getInstance().lootManager.blockLootsByCustomBlock.get(cBlock);
      if (blockHooks != null && GATHERING.add(cBlock)) {
         for (Object hook : blockHooks) {
            for (ItemDrop itemDrop : (List<ItemDrop>)((BlockBreakHook)hook).getDrops()) {
               // Drops sourced from the block itself are skipped; the others are expanded with
               // all=true, which may recurse here for another placed block.
               if (itemDrop.hasSourceItem() && !cBlock.isSame(itemDrop.getSourceItem())) {
                  recipes.addAll(collectRecipes(itemDrop.getSourceItem(), true));
               }
            }
         }
         // Removed after the walk so a later, unrelated call can gather this block again.
         GATHERING.remove(cBlock);
      }

      return recipes;
   }

   static Set collectRecipes(CustomItem customItem, boolean all) {
      ItemRegistry itemRegistry = ItemRegistry.getInstance();
      CraftingRecipes craftingRecipeManager = itemRegistry.recipeHandler1;
      CookingRecipeManager furnaceRecipeManager = itemRegistry.recipeHandler2;
      AnvilRecipeManager anvilRecipeManager = itemRegistry.recipeHandler4;
      SmithingRecipeRegistry smithingRecipeManager = itemRegistry.recipeHandler3;
      // LinkedHashSet drops recipes reported by more than one source and keeps order: crafting,
      // cooking, anvil, smithing, then block-related ones.
      Set recipes = new LinkedHashSet();
      if (craftingRecipeManager != null) {
         recipes.addAll(craftingRecipeManager.getAllRecipesFor(customItem));
      }

      if (furnaceRecipeManager != null) {
         recipes.addAll(furnaceRecipeManager.getAllRecipesFor(customItem));
      }

      if (anvilRecipeManager != null) {
         recipes.addAll(anvilRecipeManager.getAllRecipesFor(customItem));
      }

      if (smithingRecipeManager != null) {
         recipes.addAll(smithingRecipeManager.getAllRecipesFor(customItem));
      }

      if (customItem instanceof PlacedCustomBlock) {
         if (craftingRecipeManager != null) {
            recipes.addAll(craftingRecipeManager.getRelatedRecipes((PlacedCustomBlock)customItem));
         }

         if (furnaceRecipeManager != null) {
            recipes.addAll(furnaceRecipeManager.getRelatedRecipes((PlacedCustomBlock)customItem));
         }

         if (anvilRecipeManager != null) {
            recipes.addAll(anvilRecipeManager.getRelatedRecipes((PlacedCustomBlock)customItem));
         }

         if (smithingRecipeManager != null) {
            recipes.addAll(smithingRecipeManager.getRelatedRecipes((PlacedCustomBlock)customItem));
         }
      }

      // With all set, the item's own wrapper is added unless some gathered recipe already produces
      // the item; an item used only as an ingredient in two crafting recipes yields {wrapper, r1,
      // r2}, while one with a crafting recipe for itself gets the set unchanged.
      if (all) {
         boolean hasSelfRecipe = false;

         for (CustomRecipe recipe : (Set<CustomRecipe>)recipes) {
            if (customItem.isSame(recipe.getCustomItem())) {
               hasSelfRecipe = true;
               break;
            }
         }

         if (hasSelfRecipe && !recipes.isEmpty()) {
            return recipes;
         }

         // No recipe produces the item itself: put its own entry first
         Set allRecipes = new LinkedHashSet();
         ItemRecipe middleRecipe = itemRegistry.recipeManager.getWrapper(customItem);
         // getWrapper caches one instance per item, so contains sees the same wrapper if a handler
         // already returned it, avoiding a duplicate.
         if (!recipes.contains(middleRecipe)) {
            allRecipes.add(middleRecipe);
         }

         allRecipes.addAll(recipes);
         return allRecipes;
      } else {
         return recipes;
      }
   }

   /**
    * Returns namespacedKey unchanged when no recipe is stored under its string form. On a clash
    * where both recipes came from config files, the key becomes the item id plus the cleaned file
    * name: file "My Tools.yml", namespace "Shop", id "Pick" gives shop:pick_my_tools. A clash
    * without both source files throws instead.
    */
   default NamespacedKey resolveKey(Map map, CustomRecipe customRecipe, NamespacedKey namespacedKey, String itemNamespace, String itemId) throws RecipeRegistrationException {
      @Nullable CustomRecipe alreadyExisting = (CustomRecipe)map.get(namespacedKey.toString());
      if (alreadyExisting != null) {
         if (customRecipe.source != null && alreadyExisting.source != null) {
            // Strips ".yml", lowercases, and turns every character outside a-z, 0-9, '/', '.', '_'
            // and '-' into '_' so the name fits a NamespacedKey key.
            String addFilename = customRecipe.source.getFile().getName().replace(".yml", "").toLowerCase().replaceAll("[^a-z0-9/._-]", "_");
            namespacedKey = new NamespacedKey(itemNamespace.toLowerCase(), itemId.toLowerCase() + "_" + addFilename);
            PluginLogger.warn("[Recipes] Duplicate '" + customRecipe.configPath + "'. Registering it anyway with new name '" + namespacedKey + "'. Files: " + alreadyExisting.source.getDisplayName() + " and " + customRecipe.source.getDisplayName());
         } else {
            PluginLogger.error("[Recipes] '" + customRecipe.configPath + "' already exists. Can't register it. No config file for some reason? Wtf? Is it an internal ItemAdder recipe?");
            throw new RecipeRegistrationException("Recipe already exists. Unexpected error!");
         }
      }

      return namespacedKey;
   }
}
