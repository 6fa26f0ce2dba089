/*
 * Shows the recipes of one custom item in a 54-slot GUI, one recipe at a time, with the recipe
 * index kept per player UUID in playerPages. showRecipe picks a font image and title offset by
 * recipe type, trims long titles, lays out ingredients and result in slots chosen by recipe type,
 * adds info icons from the item's CustomItemView, and fills the bottom row with back, previous and
 * next buttons. Clicking an ingredient opens that ingredient's own view with this one as parent,
 * so its back button returns here. Previous and next change the stored index and call showRecipe
 * again. loadRecipes must run before showRecipe, since recipes starts null.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RecipeView {
   CategoryMenu categoriesView;
   ItemsAdderData manager;
   private final CustomItem sourceItem;
   CustomItem resultItem;
   /**
    * Null until loadRecipes runs; showRecipe reads the player's index from it, so it needs at
    * least one recipe.
    */
   public ArrayList recipes;
   boolean disabled;
   /**
    * Recipe index per player UUID, kept between opens and shared by every path that opens this
    * view.
    */
   public final HashMap playerPages = new HashMap<>();

   public RecipeView(ItemsAdderData manager, CategoryMenu categoriesView, CustomItem item, boolean enabled) {
      this.sourceItem = item;
      this.disabled = !enabled;
      this.manager = manager;
      this.categoriesView = categoriesView;
      // The displayed result is the source item's GUI item, not the source item itself.
      this.resultItem = this.sourceItem.getGuiItem();
   }

   public void loadRecipes() {
      // Copies the collected recipes into a new list that replaces any earlier one; indices
      // already stored in playerPages are not reset.
      this.recipes = new ArrayList<>(RecipeManager2.collectRecipes(this.sourceItem, true));
   }

   public CustomItem getResultItem() {
      return this.resultItem;
   }

   public void showRecipe(RecipeView parent, ItemCategory2 category, Player p, boolean isOP) {
      // A disabled view does nothing when asked to show.
      if (this.disabled) {
         return;
      }
      int currentPage;
      // A player's first visit starts at recipe 0.
      if (!playerPages.containsKey(p.getUniqueId())) {
         this.playerPages.put(p.getUniqueId(), 0);
         currentPage = 0;
      } else {
         currentPage = (Integer) this.playerPages.get(p.getUniqueId());
      }

      CustomRecipe recipe = (CustomRecipe) this.recipes.get(currentPage);
      CustomItemView view = this.manager.getView(recipe.getStack());
      // Both title defaults are read from the config on every call.
      int titleOffsetDefault = this.categoriesView.guiSettings.config.getInt("settings.crafting_preview.title_position_pixels");
      String colorDefault = this.categoriesView.guiSettings.config.getColor("settings.crafting_preview.title_color");
      // White codes in the display name are swapped for the configured title color.
      String title = ItemUtils.getPrefixedDisplayName(recipe.getStack(), colorDefault).replace(ChatColor.WHITE.toString(), colorDefault);
      int cut_titles_length_over = this.categoriesView.guiSettings.config.getIntOrDefault("settings.cut_titles_with_length_grether_than", 25);
      // Titles whose visible text exceeds the limit (default 25) are cut after that many visible
      // characters and get "..." appended. Trace with limit 3 and title §aABCDE: the § at 0 skips
      // the code character at 1, A, B and C count 1 to 3, the break leaves cutIndex at 5, and the
      // result is §aABC....
      if (ChatColor.stripColor(title).length() > cut_titles_length_over) {
         int cutIndex = 0;
         int visibleChars = 0;

         // Count only visible characters, skipping color codes
         for(; cutIndex < title.length(); ++cutIndex) {
            if (title.charAt(cutIndex) == '§') {
               ++cutIndex;
            } else {
               ++visibleChars;
            }

            // Incrementing before the break keeps the character that reached the limit inside the
            // substring.
            if (visibleChars >= cut_titles_length_over) {
               ++cutIndex;
               break;
            }
         }

         title = title.substring(0, cutIndex) + "...";
      }

      FontImage font;
      int fontImageOffset;
      // Crafting-table recipes use the craft image when craftable and the no-recipe image
      // otherwise, whose x position falls back to the craft image's; the other types each use
      // their own image and position, and any other recipe type throws.
      switch (recipe) {
         case CraftingTableRecipe craftingTableRecipe -> {
            if (recipe.isCraftable()) {
               font = RecipeView.craftFontImage;
               fontImageOffset = this.categoriesView.guiSettings.config.getInt("settings.crafting_preview.craft_font_image.x_position_pixels");
            } else {
               font = RecipeView.noRecipeFontImage;
               fontImageOffset = this.categoriesView.guiSettings.config.getIntOrDefault("settings.crafting_preview.no_recipe_font_image.x_position_pixels", this.categoriesView.guiSettings.config.getInt("settings.crafting_preview.craft_font_image.x_position_pixels"));
            }
         }
         case CookingRecipeEntry cookingRecipeEntry -> {
            font = RecipeView.cookFontImage;
            fontImageOffset = this.categoriesView.guiSettings.config.getInt("settings.crafting_preview.cook_font_image.x_position_pixels");
         }
         case AnvilRecipe anvilRecipe -> {
            font = RecipeView.anvilFontImage;
            fontImageOffset = this.categoriesView.guiSettings.config.getInt("settings.crafting_preview.anvil_repair_font_image.x_position_pixels");
         }
         case SmithingRecipe smithingRecipe -> {
            font = RecipeView.smithingFontImage;
            fontImageOffset = this.categoriesView.guiSettings.config.getInt("settings.crafting_preview.smithing_font_image.x_position_pixels");
         }
         default -> throw new RuntimeException("Unknown recipe type!");
      }

      String string_tittle;
      // The image character is offset by its x position, then the text by the configured title
      // position minus the image width, so the text is laid over the image; without an image an
      // error is logged and the title is a single space.
      if (font != null) {
         string_tittle = ChatColor.WHITE + OffsetCharacters.applyOffset(font.getCharacter(), fontImageOffset) + OffsetCharacters.applyOffset(title, -font.getWidth() + titleOffsetDefault);
      } else {
         PluginLogger.error("GUI error: can't find font_image for recipe GUI. Check ia_gui.yml file.");
         string_tittle = " ";
      }

      GuiInventory inv = new GuiInventory(54, string_tittle);
      // Covers the same four recipe types as the font switch above.
      switch (recipe) {
         case CraftingTableRecipe ctRecipe -> {
            // Shaped recipes follow their pattern characters; a null or air ingredient leaves its
            // slot empty.
            if (!ctRecipe.shapeless && ctRecipe.getPattern() != null) {
               for(int row = 0; row < ctRecipe.getPattern().length; ++row) {
                  String patternRow = ctRecipe.getPattern()[row];

                  for(int column = 0; column < patternRow.length(); ++column) {
                     ItemStack craftItem = ctRecipe.getIngredientItem(patternRow.charAt(column));
                     if (craftItem != null && !craftItem.getType().isAir()) {
                        // Shaped grid: row and column map to slot 1 + column + row*9, giving a 3x3
                        // block that starts in the second column.
                        inv.setItem(1 + column + row * 9, craftItem, (event) -> {
                           // Unlike the other slots, shaped ingredient clicks try the admin item
                           // grant before opening the ingredient.
                           boolean isdev = ItemsAdderData.handleGetItemClick(event);
                           if (isdev) {
                              return;
                           }
                           this.openIngredient(event.getCurrentItem(), category, this, p, isOP);
                        });
                     }
                  }
               }
            } else {
               // Shapeless recipes, and shaped ones without a pattern, are filled three per row
               // with the same slot mapping; five ingredients land in slots 1, 2, 3, 10 and 11.
               List ingredients = ctRecipe.getIngredients();
               int ingredientIndex = 0;
               int row = 0;

               while(ingredientIndex < ingredients.size()) {
                  for(int column = 0; column < 3 && ingredientIndex < ingredients.size(); ++column) {
                     inv.setItem(column + 1 + row * 9, ((ShapedIngredient)ingredients.get(ingredientIndex)).getItem(), (event) -> {
                        this.openIngredient(event.getCurrentItem(), category, this, p, isOP);
                     });
                     ++ingredientIndex;
                  }

                  ++row;
               }
            }

            // An uncraftable result goes to slot 13 without a click handler; a craftable one goes
            // to slot 16 and opens its own view when clicked.
            if (!ctRecipe.isCraftable()) {
               inv.setItem(13, recipe.getStack());
            } else {
               inv.setItem(16, recipe.getStack(), (event) -> {
                  this.openIngredient(event.getCurrentItem(), category, this, p, isOP);
               });
            }
         }
         // Furnace layout: ingredient in slot 2, a coal fuel icon in 20, the furnace type block in
         // 10 and the result in 14.
         case CookingRecipeEntry cookingRecipe -> {
            inv.setItem(2, cookingRecipe.getIngredient().getItemStack(), (event) -> {
               this.openIngredient(event.getCurrentItem(), category, this, p, isOP);
            });
            inv.setItem(20, new ItemStack(Material.COAL));
            inv.setItem(10, new ItemStack(cookingRecipe.getFurnaceType()));
            inv.setItem(14, recipe.getStack(), (event) -> {
               this.openIngredient(event.getCurrentItem(), category, this, p, isOP);
            });
         }
         // Anvil and smithing layouts place two inputs in slots 10 and 13 and the result in 16.
         case AnvilRecipe anvilRecipe -> {
            inv.setItem(10, anvilRecipe.getFirstItem(), (event) -> {
               this.openIngredient(event.getCurrentItem(), category, this, p, isOP);
            });
            inv.setItem(13, anvilRecipe.getSecondItem(), (event) -> {
               this.openIngredient(event.getCurrentItem(), category, this, p, isOP);
            });
            inv.setItem(16, recipe.getStack(), (event) -> {
               this.openIngredient(event.getCurrentItem(), category, this, p, isOP);
            });
         }
         case SmithingRecipe smithingRecipe -> {
            inv.setItem(10, smithingRecipe.secondIngredient.getItem(), (event) -> {
               this.openIngredient(event.getCurrentItem(), category, this, p, isOP);
            });
            inv.setItem(13, smithingRecipe.thirdIngredient.getItem(), (event) -> {
               this.openIngredient(event.getCurrentItem(), category, this, p, isOP);
            });
            inv.setItem(16, recipe.getStack(), (event) -> {
               this.openIngredient(event.getCurrentItem(), category, this, p, isOP);
            });
         }
         default -> throw new RuntimeException("Unknown recipe type!");
      }

      // Info icons fill consecutive slots from 37, one per lore list that is not empty; all eight
      // give slots 37 to 44, inside the fifth row. Each icon is a clone, so the shared static
      // template never gets the lore.
      if (view != null) {
         int slot = 37;
         if (!view.lootBlocksLore.isEmpty()) {
            ItemStack lootBlocks = RecipeView.lootBlocksIcon.clone();
            // Loot blocks and loot mobs use component lore when PaperFlags.useComponentLore is
            // set; the other icons always use plain lore.
            if (PaperFlags.useComponentLore) {
               ItemUtils.setLoreComponents(lootBlocks, view.lootBlocksLoreComponents);
            } else {
               ItemUtils.setLore(lootBlocks, view.lootBlocksLore);
            }

            inv.setItem(slot, lootBlocks);
            ++slot;
         }

         if (!view.blocksPopulatorsLore.isEmpty()) {
            ItemStack blocksPopulators = RecipeView.blocksPopulatorsIcon.clone();
            ItemUtils.setLore(blocksPopulators, view.blocksPopulatorsLore);
            inv.setItem(slot, blocksPopulators);
            ++slot;
         }

         if (!view.surfacePopulatorsLore.isEmpty()) {
            ItemStack surfacePopulators = RecipeView.surfacePopulatorsIcon.clone();
            ItemUtils.setLore(surfacePopulators, view.surfacePopulatorsLore);
            inv.setItem(slot, surfacePopulators);
            ++slot;
         }

         if (!view.treesPopulatorsLore.isEmpty()) {
            ItemStack treesPopulators = RecipeView.treesPopulatorsIcon.clone();
            ItemUtils.setLore(treesPopulators, view.treesPopulatorsLore);
            inv.setItem(slot, treesPopulators);
            ++slot;
         }

         if (!view.seedResultLore.isEmpty()) {
            ItemStack seedResult = RecipeView.seedResultIcon.clone();
            ItemUtils.setLore(seedResult, view.seedResultLore);
            inv.setItem(slot, seedResult);
            ++slot;
         }

         if (!view.lootMobsLore.isEmpty()) {
            ItemStack lootMobs = RecipeView.lootMobsIcon.clone();
            if (PaperFlags.useComponentLore) {
               ItemUtils.setLoreComponents(lootMobs, view.lootMobsLoreComponents);
            } else {
               ItemUtils.setLore(lootMobs, view.lootMobsLore);
            }

            inv.setItem(slot, lootMobs);
            ++slot;
         }

         if (!view.lootFishingLore.isEmpty()) {
            ItemStack lootFishing = RecipeView.lootFishingIcon.clone();
            ItemUtils.setLore(lootFishing, view.lootFishingLore);
            inv.setItem(slot, lootFishing);
            ++slot;
         }

         if (!view.vehicleFuelLore.isEmpty()) {
            ItemStack vehicleFuel = RecipeView.vehicleFuelIcon.clone();
            ItemUtils.setLore(vehicleFuel, view.vehicleFuelLore);
            inv.setItem(slot, vehicleFuel);
            ++slot;
         }
      }

      // Back opens the parent view with no parent of its own, so a second back from there reopens
      // the category; without a parent it reopens the category, and with neither it closes the
      // inventory.
      inv.setItem(49, ItemsAdderData.backIcon, (event) -> {
         if (parent != null) {
            parent.showRecipe(null, category, p, isOP);
         } else if (category != null) {
            category.open(p, isOP);
         } else {
            p.closeInventory();
         }

      });
      // Previous and next appear only when a neighbouring recipe exists; each changes the index
      // and rebuilds with the same parent and category.
      if (currentPage > 0) {
         inv.setItem(52, previousRecipeIcon, (event) -> {
            this.previousRecipe(p);
            this.showRecipe(parent, category, p, isOP);
         });
      }

      if (currentPage < this.recipes.size() - 1) {
         inv.setItem(53, nextRecipeIcon, (event) -> {
            this.nextRecipe(p);
            this.showRecipe(parent, category, p, isOP);
         });
      }

      // The get-item button sits at slot 31 for uncraftable recipes and 34 otherwise, and gives a
      // copy of the recipe's stack.
      if (p.hasPermission("ia.admin.iaget")) {
         inv.setItem(!recipe.isCraftable() ? 31 : 34, getItemIcon, (event) -> {
            ItemUtils.giveItem(p, recipe.getStackCopy());
         });
      }

      inv.open(p);
      p.setCompassTarget(p.getLocation());
   }

   /**
    * Only custom items respond: the ingredient's view is looked up by its id in the menu's
    * itemEntries and opened with the given parent, which every caller here passes as this view.
    */
   void openIngredient(ItemStack item, ItemCategory2 category, RecipeView parent, Player p, boolean isOP) {
      if (CustomItem.isCustomItem(item)) {
         RecipeView itemView = (RecipeView) this.categoriesView.itemEntries.get(CustomItem.idOf(item));
         itemView.showRecipe(parent, category, p, isOP);
      }

   }

   /**
    * Decrements the index, clamped at 0; a player with no stored index is set to 0.
    */
   void previousRecipe(Player p) {
      if (this.playerPages.containsKey(p.getUniqueId())) {
         int newPage = (Integer) this.playerPages.get(p.getUniqueId()) - 1;
         if (newPage >= 0) {
            this.playerPages.put(p.getUniqueId(), newPage);
         }
      } else {
         this.playerPages.put(p.getUniqueId(), 0);
      }

   }

   /**
    * Increments the index, clamped below the recipe count; a player with no stored index is set to
    * 0.
    */
   void nextRecipe(Player p) {
      if (this.playerPages.containsKey(p.getUniqueId())) {
         int newPage = (Integer) this.playerPages.get(p.getUniqueId()) + 1;
         if (newPage < this.recipes.size()) {
            this.playerPages.put(p.getUniqueId(), newPage);
         }
      } else {
         this.playerPages.put(p.getUniqueId(), 0);
      }

   }

   /**
    * Assigned by the ItemsAdderData constructor, where noRecipeFontImage falls back to
    * craftFontImage when its configured image is missing.
    */
   public static FontImage noRecipeFontImage;
   public static FontImage craftFontImage;
   public static FontImage cookFontImage;
   public static FontImage anvilFontImage;
   public static FontImage smithingFontImage;
   public static ItemStack lootBlocksIcon;
   public static ItemStack blocksPopulatorsIcon;
   public static ItemStack surfacePopulatorsIcon;
   public static ItemStack treesPopulatorsIcon;
   public static ItemStack seedResultIcon;
   public static ItemStack lootMobsIcon;
   public static ItemStack lootFishingIcon;
   public static ItemStack vehicleFuelIcon;
   public static ItemStack getItemIcon;
   public static ItemStack previousRecipeIcon;
   public static ItemStack nextRecipeIcon;
}
