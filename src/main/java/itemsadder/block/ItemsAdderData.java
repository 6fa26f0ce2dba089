/*
 * Loads the GUI configuration from ia_gui.yml and wires up the item browser. The constructor
 * builds the button icons into static fields of this class and RecipeView, resolves the font
 * images named in the config through the pack generator into static fields of RecipeView,
 * ItemCategory2 and CategoryMenu, creates one CustomItemView per registered item, and only then
 * creates the CategoryMenu and runs its loading steps. The static handleGetItemClick is shared by
 * the click handlers of category pages and recipe views to hand out items on admin shift-clicks.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ItemsAdderData
{
   final ConfigFile config;
   final ItemRegistry core;
   /**
    * Maps each key of core.itemsByKey to the CustomItemView built for that item; read by getView.
    */
   final HashMap customViews;
   public final CategoryMenu categories;

   public ItemsAdderData(Plugin plugin, ItemRegistry core) {
      this.config = new ConfigFile(plugin, true, "ia_gui.yml", true, true);
      this.core = core;
      // Each button takes the item id at the given config path and its display name from the
      // language message with the given key.
      searchIcon = createButton("settings.categories_view.icons.search.item", "ia-button-search");
      backIcon = createButton("settings.category_view.icons.back.item", "ia-button-back");
      previousPageIcon = createButton("settings.category_view.icons.previous_page.item", "ia-button-previous-page");
      nextPageIcon = createButton("settings.category_view.icons.next_page.item", "ia-button-next-page");
      RecipeView.lootBlocksIcon = createButton("settings.crafting_preview.icons.loot_blocks.item", "ia-button-loot-blocks");
      RecipeView.blocksPopulatorsIcon = createButton("settings.crafting_preview.icons.blocks_populators.item", "ia-button-blocks-populators");
      RecipeView.surfacePopulatorsIcon = createButton("settings.crafting_preview.icons.surface_populators.item", "ia-button-surface-decorators");
      RecipeView.treesPopulatorsIcon = createButton("settings.crafting_preview.icons.trees_populators.item", "ia-button-trees-populators");
      RecipeView.seedResultIcon = createButton("settings.crafting_preview.icons.seed_result.item", "ia-button-seed-result");
      RecipeView.lootMobsIcon = createButton("settings.crafting_preview.icons.loot_mobs.item", "ia-button-loot-mobs");
      RecipeView.lootFishingIcon = createButton("settings.crafting_preview.icons.loot_fishing.item", "ia-button-loot-fishing");
      RecipeView.vehicleFuelIcon = createButton("settings.crafting_preview.icons.vehicle_fuel.item", "ia-button-vehicle-fuel-items");
      RecipeView.getItemIcon = createButton("settings.crafting_preview.icons.get_item.item", "ia-button-get-item");
      RecipeView.previousRecipeIcon = createButton("settings.crafting_preview.icons.previous_recipe.item", "ia-button-previous-recipe");
      RecipeView.nextRecipeIcon = createButton("settings.crafting_preview.icons.next_recipe.item", "ia-button-next-recipe");
      // Font images are looked up by the names in the config; a name with no matching image leaves
      // the field null, which the GUIs handle by logging an error when they build titles.
      RecipeView.noRecipeFontImage = (FontImage)core.packGenerator.fontImagesByNamespacedId.get(config.getString("settings.crafting_preview.no_recipe_font_image.name"));
      RecipeView.craftFontImage = (FontImage)core.packGenerator.fontImagesByNamespacedId.get(config.getString("settings.crafting_preview.craft_font_image.name"));
      // A missing no-recipe image falls back to the crafting image.
      if (RecipeView.noRecipeFontImage == null) {
         RecipeView.noRecipeFontImage = RecipeView.craftFontImage;
      }

      RecipeView.cookFontImage = (FontImage)core.packGenerator.fontImagesByNamespacedId.get(config.getString("settings.crafting_preview.cook_font_image.name"));
      RecipeView.anvilFontImage = (FontImage)core.packGenerator.fontImagesByNamespacedId.get(config.getString("settings.crafting_preview.anvil_repair_font_image.name"));
      RecipeView.smithingFontImage = (FontImage)core.packGenerator.fontImagesByNamespacedId.get(config.getString("settings.crafting_preview.smithing_font_image.name"));
      // These statics are assigned before CategoryMenu is created, so any ItemCategory2 built
      // during its loading picks them up through applyFontSettings.
      ItemCategory2.defaultFontImage = (FontImage)core.packGenerator.fontImagesByNamespacedId.get(config.getString("settings.category_view.font_image.name"));
      ItemCategory2.titlePositionPixels = this.config.getInt("settings.category_view.title_position_pixels");
      ItemCategory2.fontImageXPosition = this.config.getInt("settings.category_view.font_image.x_position_pixels");
      CategoryMenu.fontImage = (FontImage)core.packGenerator.fontImagesByNamespacedId.get(config.getString("settings.categories_view.font_image.name"));
      this.customViews = new HashMap<>();
      Iterator iterator = core.itemsByKey.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<String, CustomItem> entry = (Map.Entry)iterator.next();
         this.customViews.put(entry.getKey(), new CustomItemView(core, entry.getValue()));
      }

      // The loading calls run in this sequence, with moveCategoriesToEnd last, after all the
      // loading steps.
      this.categories = new CategoryMenu(plugin, core, this);
      this.categories.loadItemEntries();
      this.categories.loadCategoriesFromFiles();
      this.categories.loadCategories();
      this.categories.logCategoryTotal();
      this.categories.moveCategoriesToEnd();
   }

   /**
    * Returns true only when it handed out an item: the click must be a shift-click on a non-null
    * item by a player who passes the ia.admin.iaget check. A registered custom item gives its
    * stack with amount 1; otherwise only an item without meta is cloned and given with amount 1.
    * Every other case returns false, so the caller goes on with its normal click action.
    */
   public static boolean handleGetItemClick(InventoryClickEvent event) {
      ItemStack clickedItem = event.getCurrentItem();
      if (clickedItem == null) {
         return false;
      }

      if (event.getWhoClicked() instanceof Player player) {
         if (event.isShiftClick()) {
            if (PermissionChecks.checkPermissionWithDetail(player, "ia.admin.iaget", true)) {
               CustomItem customItem = ItemRegistry.getInstance().getCustomItem(clickedItem);
               if (customItem != null) {
                  ItemStack iaItemStack = customItem.getItemStack();
                  iaItemStack.setAmount(1);
                  ItemUtils.giveItem(player, iaItemStack);
                  return true;
               }
               if (!clickedItem.hasItemMeta()) {
                  ItemStack cloned = clickedItem.clone();
                  cloned.setAmount(1);
                  ItemUtils.giveItem(player, cloned);
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Non-custom items give null, and so does a custom item whose id has no view in customViews.
    */
   public CustomItemView getView(ItemStack item) {
      return CustomItem.isCustomItem(item) ? (CustomItemView)this.customViews.get(CustomItem.idOf(item)) : null;
   }

   /**
    * A config id that resolves to no item gives a stone placeholder, so the button is never null;
    * the stack goes through the item adapter before the name is set.
    */
   ItemStack createButton(String configPath, String key) {
      ItemStack itemStack = this.core.getItemStack(this.config.getString(configPath));
      if (itemStack == null) {
         itemStack = new ItemStack(Material.STONE);
      }

      ItemStack is = ItemAdapterHolder.getAdapter().adapt(itemStack);
      ItemUtils.setDisplayName(is, Main.langFile.getMessage(key));
      return is;
   }

   /**
    * Set in the constructor and read when category pages and recipe views build their bottom row.
    */
   public static ItemStack backIcon;
   public static ItemStack previousPageIcon;
   public static ItemStack nextPageIcon;
   public static ItemStack searchIcon;
}
