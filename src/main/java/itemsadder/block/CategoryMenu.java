/*
 * Builds and serves the category browser menu and its item search. loadItemEntries turns each
 * registered custom item into a RecipeView keyed by namespaced ID. loadCategories and
 * loadCategoriesFromFiles then build ItemCategory2 objects from config and fill them from those
 * views, so itemEntries must be filled before either loader runs. categories holds display order
 * and can be reordered by moveCategoriesToEnd, while categoryMap gives lookup by key and lets a
 * later file merge into a category that already exists. openPage shows 45 categories per 54-slot
 * inventory and keeps each player's page in pageByPlayer; openSearch builds a temporary category
 * from searchItems.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.apache.commons.io.FilenameUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class CategoryMenu {
    final Plugin plugin;
    final ItemRegistry manager;
    /**
     * Five rows of nine slots. The sixth row of the 54-slot menu holds the search button (slot 49)
     * and the paging buttons (slots 52 and 53).
     */
    final static int ITEMS_PER_PAGE = 9 * 5;
    /**
     * Display order of the menu; openPage indexes into it by position, so reordering it changes
     * which page a category appears on.
     */
    final LinkedList<ItemCategory2> categories = new LinkedList<>();
    /**
     * Lookup by config key. loadCategoriesFromFiles checks it to decide between creating a new
     * category and adding items to an existing one.
     */
    final Map<String, ItemCategory2> categoryMap = new HashMap<>();
    /**
     * Keyed by namespaced ID. Insertion order follows the registry iteration in loadItemEntries,
     * and that is the order searchItems returns matches in.
     */
    public final LinkedHashMap<String, RecipeView> itemEntries = new LinkedHashMap<>();
    String categoriesTitle;
    final net.kyori.adventure.text.Component searchTitle;
    /**
     * Static and read by the constructor, so it must be assigned before a CategoryMenu is built;
     * if it is still null, an error is logged and the title is used without the font image.
     */
    public static FontImage fontImage;
    final ItemsAdderData guiSettings;
    /**
     * Zero-based page index per player. An entry is created on first open and is not removed by
     * any code here.
     */
    public final HashMap<UUID, Integer> pageByPlayer = new HashMap<>();
    /**
     * Shared by all players and recomputed on every openPage call.
     */
    int pageCount;
    public CategoryMenu(Plugin plugin, ItemRegistry manager, ItemsAdderData settings) {
        this.plugin = plugin;
        this.manager = manager;
        this.guiSettings = settings;

        categoriesTitle = Main.langFile.getMessage("ia-title-menu-categories");
        searchTitle = ComponentConverter.toColoredComponent(
                settings.config.getString("settings.category_view.title_color") + Main.langFile.getMessage("ia-search-results")
        );
        int titlePosition = settings.config.getInt("settings.categories_view.title_position_pixels");
        int fontX = settings.config.getInt("settings.categories_view.font_image.x_position_pixels");
        categoriesTitle = settings.config.getColoredString("settings.categories_view.title_color") + this.categoriesTitle;
        if(fontImage==null) {
            PluginLogger.error(ChatColor.RED + "GUI error: can't find font_image. Check ia_gui.yml, attribute: "+ChatColor.AQUA+"settings.categories_view.font_image.name");
        } else {
            // The font glyph is shifted by fontX, then the title is shifted by titlePosition minus
            // the glyph width so that it is drawn over the image. For example, with a width of 176
            // and a titlePosition of 8, the title gets an offset of -168.
            categoriesTitle = ChatColor.WHITE + OffsetCharacters.applyOffset(fontImage.getCharacter(), fontX)
                    + OffsetCharacters.applyOffset(categoriesTitle, -fontImage.getWidth()+titlePosition);
        }
    }

    /**
     * Returns null for a key that was never loaded.
     */
    public ItemCategory2 getCategory(String key) {
        return categoryMap.get(key);
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes to it alter the menu
     * order.
     */
    public LinkedList<ItemCategory2> getCategories() {
        return categories;
    }

    /**
     * A fresh copy taken from the HashMap keys, so the order does not follow the menu order.
     */
    public List<String> getCategoryNames() {
        return new ArrayList<>(categoryMap.keySet());
    }

    /**
     * Fills itemEntries with one RecipeView per registry item. Null items, placed blocks whose
     * model is flagged, and items with show_in_ia_gui set to false are skipped (the setting
     * defaults to true). click_in_ia_gui also defaults to true and is passed to the view. A second
     * item with the same namespaced ID replaces the earlier view.
     */
    public void loadItemEntries() {
        for (Map.Entry<String, CustomItem> itemEntry0 : manager.itemsByKey.entrySet()) {
            CustomItem customItem = itemEntry0.getValue();
            // customItem is null in this branch, so the debug log uses the registry key.
            if(customItem==null) {
                if(Main.configFile.isEnabled("debug.items.log-items-loading")){
                    PluginLogger.log(ChatColor.YELLOW + "Item '" +ChatColor.AQUA + itemEntry0.getKey() + ChatColor.YELLOW + " 'not found for ia_gui.yml");
                }
                continue;
            }
            if (customItem instanceof PlacedCustomBlock)
                if (((PlacedCustomBlock) customItem).placedModel != null && ((PlacedCustomBlock) customItem).placedModel.isFlagged()) {
                    continue;
                }
            if (!customItem.getConfigFile().getBooleanOr("items." + customItem.getId() + ".show_in_ia_gui", true)) {
                continue;
            }

            RecipeView itemEntry = new RecipeView(guiSettings, this, customItem, customItem.getConfigFile().getBooleanOr("items." + customItem.getId() + ".click_in_ia_gui", true));
            itemEntries.put(customItem.getNamespacedID(), itemEntry);
        }
    }

    /**
     * Reloads recipes on the existing view objects. Categories hold those same objects, so they
     * see the change without being rebuilt.
     */
    public void refreshItemEntries() {
        for (Map.Entry<String, RecipeView> entry : itemEntries.entrySet()) {
            entry.getValue().loadRecipes();
        }
    }

    /**
     * Builds categories from the GUI settings file. Each enabled key (enabled defaults to true)
     * needs an icon entry, and getStringOrThrow aborts the whole loop if one is missing. Items
     * come either from every loaded view (show_all_items) or from the listed names. hide_items
     * entries are then resolved through the registry and removed by namespaced ID.
     */
    public void loadCategories() {
        int count = 0;
        final ConfigFile config = guiSettings.config;
        for (String categoryName :  config.getKeys("categories")) {
            String configPath = "categories." + categoryName;
            if(!config.getBoolean(configPath + ".enabled", true))
                continue;
            String iconName = config.getStringOrThrow(configPath + ".icon");
            ItemStack categoryIcon = manager.getStack(iconName);
            net.kyori.adventure.text.Component name = null;
            if(config.hasPath(configPath + ".name")) {
                String text = config.getString(configPath + ".name", null);
                if (text != null) {
                    // The text is first tried as a dictionary key; only when it is not one is it
                    // parsed as a component.
                    name = ItemRegistry.getInstance().dictionary.contains(text) ? ItemRegistry.getInstance().dictionary.get(text) : ComponentConverter.toComponent(text);
                }
            }
            net.kyori.adventure.text.Component title = null;
            if(config.hasPath(configPath+".title")) {
                String text = config.getString(configPath+".title", null);
                if(text != null) {
                    title = ItemRegistry.getInstance().dictionary.contains(text) ? ItemRegistry.getInstance().dictionary.get(text) : ComponentConverter.toComponent(text);
                }
            }

            if (name == null) {
                // With no name, the name falls back to the title.
                name = title;
            }
            if(title==null) {
                title = name;
            }
            // Only when both name and title are missing does the key itself become both.
            if(name == null && title == null) {
                title = ComponentConverter.toComponent(categoryName);
                name = ComponentConverter.toComponent(categoryName);
            }

            ItemCategory2 category = new ItemCategory2(categoryName, config.getString(configPath + ".permission_suffix", null), config.getString(configPath + ".permission", null), this, categoryIcon, name, title, iconName, config.getFileName());
            // Copies whatever itemEntries holds at this moment, which is why loadItemEntries has
            // to run first.
            if(config.isEnabled(configPath+".show_all_items")) {
                category.entries.addAll(itemEntries.values());
                category.setShowAllItems(true);
            } else {
                List<String> itemsConfig = config.getStringList(configPath + ".items");
                for ( String itemName : itemsConfig) {

                    CustomItem item = this.manager.getItem(itemName);
                    if(item==null) {
                        if(Main.configFile.isEnabled("debug.items.log-items-loading")){
                            PluginLogger.log(ChatColor.YELLOW + "Item '" +ChatColor.AQUA + itemName + ChatColor.YELLOW + " 'not found for ia_gui.yml");
                        }
                        continue;
                    }
                    // The view is looked up by the resolved namespaced ID, so a name that resolves
                    // to an item reaches the view stored under that item's namespaced ID.
                    category.addEntry(item.getNamespacedID(), this.itemEntries.get(item.getNamespacedID()));
                }
            }
            if(config.hasPath(configPath+".hide_items")) {
                for(String itemName : config.getStringList(configPath + ".hide_items")) {
                    CustomItem item = ItemRegistry.getInstance().getItem(itemName);
                    if(item==null) {
                        if(Main.configFile.isEnabled("debug.items.log-items-loading")){
                            PluginLogger.log(ChatColor.YELLOW + "Item '" +ChatColor.AQUA + itemName + ChatColor.YELLOW + " 'not found for ia_gui.yml");
                        }
                        continue;
                    }
                    category.removeEntry(item.getNamespacedID());
                }
            }


            categories.add(category);
            this.categoryMap.put(categoryName, category);
            count++;
        }
        if(Main.configFile.isEnabled("debug.categories.log-file-loaded"))
            PluginLogger.log(ChatColor.GREEN + "[Content] Loaded "+count+" categories from ("+config.getFileName()+")");
    }

    /**
     * Reads the categories sections of every item config file. An unknown key creates a category
     * that also takes font and title offset settings. A key that already exists gets this file's
     * items added to it unless skip_if_already is true. A disabled entry is skipped only when the
     * category does not exist yet.
     */
    public void loadCategoriesFromFiles() {
        for (ConfigFile config : ItemRegistry.getInstance().getItemValues()) {
            if(!config.hasPath("categories")) continue;
            int counter = 0;
            for (String categoryName :  config.getKeys("categories")) {
                ItemCategory2 category;
                String configPath = "categories." + categoryName;
                if (!categoryMap.containsKey(categoryName)) {
                    if(!config.getBoolean(configPath + ".enabled", true))
                        continue;
                    // Unlike loadCategories, the icon is optional here and may be null.
                    String iconName = config.getString(configPath + ".icon", null);
                    ItemStack categoryIcon = manager.getStack(iconName);
                    net.kyori.adventure.text.Component name = null;
                    if(config.hasPath(configPath + ".name")) {
                        String text = config.getString(configPath + ".name", null);
                        if (text != null) {
                            name = ItemRegistry.getInstance().dictionary.contains(text) ? ItemRegistry.getInstance().dictionary.get(text) : ComponentConverter.toComponent(text);
                        }
                    }
                    net.kyori.adventure.text.Component title = null;
                    if(config.hasPath(configPath+".title")) {
                        String text = config.getString(configPath+".title", null);
                        if(text != null) {
                            title = ItemRegistry.getInstance().dictionary.contains(text) ? ItemRegistry.getInstance().dictionary.get(text) : ComponentConverter.toComponent(text);
                        }
                    }
                    if (name == null) {
                        name = title;
                    }
                    if(title==null) {
                        title = name;
                    }
                    if(name == null) {
                        title = ComponentConverter.toComponent(categoryName);
                        name = ComponentConverter.toComponent(categoryName);
                    }

                    category = new ItemCategory2(categoryName, config.getString(configPath + ".permission_suffix", null), config.getString(configPath + ".permission", null), this, categoryIcon, name, title, iconName, config.getFileName());
                    // Both settings default to -1 when they are absent.
                    category.applyFontSettings(config.getString(configPath + ".font_image.name", null), config.getInt(configPath + ".font_image.x_position_pixels", -1));
                    category.setTitleOffset(config.getInt(configPath + ".title_position_pixels", -1));

                    categories.add(category);
                    categoryMap.put(categoryName, category);
                    counter++;
                } else {
                    if(config.getBoolean(configPath + ".skip_if_already", false)) {
                        if(Main.configFile.isEnabled("debug.categories.log-single-skip")) {
                            PluginLogger.log(ChatColor.YELLOW + "ItemCategory2 '" + categoryName + "' already exists. Skipped because skip_if_already=true ("+config.getFileName()+")");
                        }
                        continue;
                    }
                    category = categoryMap.get(categoryName);
                    // The icon is replaced only when the existing category's isCustomIcon() is
                    // false.
                    if(!category.isCustomIcon()) {
                        String iconName = config.getString(configPath + ".icon", null);
                        category.setIcon(manager.getStack(iconName));
                    }
                    if(Main.configFile.isEnabled("debug.categories.log-single-loaded-overwrite"))
                        PluginLogger.log(ChatColor.GREEN+"ItemCategory2 '" + categoryName + "' already exists. Adding items to it ("+config.getFileName()+")");
                }

                // Each entry is handled in one of three ways: as a wildcard, as a regular
                // expression when PathUtils.isRegexPattern accepts it, or otherwise as an exact
                // item name. All three skip placed blocks whose model is flagged.
                List<String> items = config.getStringList(configPath + ".items");

                for (String name : items) {
                    // A leading or trailing "*" selects wildcard matching on item.getNamespacedID() across all
                    // items, for example "ruby_*".
                    if (name.startsWith("*") || name.endsWith("*")) { // uses wildcards for item names
                        for (Map.Entry<String, CustomItem> entry : manager.itemsByKey.entrySet()) {
                            CustomItem item = entry.getValue();
                            if (item instanceof PlacedCustomBlock) {
                                if (((PlacedCustomBlock) item).placedModel != null && ((PlacedCustomBlock) item).placedModel.isFlagged())
                                    continue;
                            }
                            // FilenameUtils.wildcardMatch with two arguments is case-sensitive;
                            // "*" matches any run of characters and "?" matches exactly one
                            // character.
                            if (FilenameUtils.wildcardMatch(item.getNamespacedID(), name)) {
                                // The containsEntry check keeps an item from being added twice
                                // when several patterns, or several files, select it.
                                if (!category.containsEntry(item.getNamespacedID())) {
                                    category.addEntry(item.getNamespacedID(), this.itemEntries.get(item.getNamespacedID()));
                                }
                            }
                        }
                    } else if (PathUtils.isRegexPattern(name)) {
                        // An invalid expression makes Pattern.compile throw
                        // PatternSyntaxException, which is not caught here. matches() requires the
                        // whole ID to match, so "mypack:ruby_.*" matches "mypack:ruby_sword" but
                        // "ruby_.*" does not.
                        Pattern pattern = Pattern.compile(name);
                        for (Map.Entry<String, CustomItem> entry : manager.itemsByKey.entrySet()) {
                            CustomItem item = entry.getValue();
                            if (item instanceof PlacedCustomBlock) {
                                if (((PlacedCustomBlock) item).placedModel != null && ((PlacedCustomBlock) item).placedModel.isFlagged())
                                    continue;
                            }
                            if (pattern.matcher(item.getNamespacedID()).matches()) {
                                if (!category.containsEntry(item.getNamespacedID())) {
                                    category.addEntry(item.getNamespacedID(), this.itemEntries.get(item.getNamespacedID()));
                                }
                            }
                        }
                    } else {
                        CustomItem item = this.manager.getItem(name);
                        if(item==null) {
                            if(Main.configFile.isEnabled("debug.items.log-items-loading")){
                                PluginLogger.log(ChatColor.YELLOW + "Item '" +ChatColor.AQUA + name + ChatColor.YELLOW + " 'not found for ia_gui.yml");
                            }
                            continue;
                        }
                        if (item instanceof PlacedCustomBlock) {
                            if (((PlacedCustomBlock) item).placedModel != null && ((PlacedCustomBlock) item).placedModel.isFlagged())
                                continue;
                        }
                        if (!category.containsEntry(item.getNamespacedID())) {
                            category.addEntry(item.getNamespacedID(), this.itemEntries.get(item.getNamespacedID()));
                        }
                    }
                }
                if(config.hasPath(configPath+".hide_items")) {
                    for(String itemName : config.getStringList(configPath + ".hide_items")) {
                        // Here each entry is passed to removeEntry exactly as written, with no
                        // registry lookup.
                        category.removeEntry(itemName);
                    }
                }
                if(Main.configFile.isEnabled("debug.other.log-ia-gui-category-loading"))
                    PluginLogger.log(ChatColor.GREEN+"Loaded category '"+categoryName+"' ("+config.getFileName()+")");
            }
            if(Main.configFile.getBoolean("debug.categories.log-file-loaded", false)) {
                PluginLogger.log(ChatColor.GREEN + "[Content] Loaded " + ChatColor.AQUA + counter + ChatColor.GREEN + " categories (" + config.getFileName() + ")");
            }
        }

        // Only when this debug flag is on: each category whose isCustomIcon() is false is
        // reported, and iconId and configFileName are then cleared for every category.
        if(Main.configFile.isEnabled("debug.categories.log-icon-failed-load")
        )
            for(ItemCategory2 category : categories) {
                if(!category.isCustomIcon()) {
                    PluginLogger.warn("Failed to find icon '"+category.iconId+"' for category '"+category.key+"'. File: "+category.configFileName);
                }
                category.iconId = null;
                category.configFileName = null;
            }
    }

    public void logCategoryTotal() {
        if(Main.configFile.getBoolean("debug.categories.log-total-loaded", false)) {
            PluginLogger.log(ChatColor.GREEN + "[Content] Loaded "+ChatColor.AQUA+categories.size()+ChatColor.GREEN+" categories");
        }
    }


    public void open(Player player) {
        openPage(player, false);
    }

    /**
     * The page index comes from pageByPlayer and defaults to 0, and the start index is page * 45.
     * For example, with 46 categories pageCount is 2, page 0 shows indexes 0–44 and page 1 shows
     * only index 45. A category is shown only if it has no permission or the player holds it.
     */
    public void openPage(Player player, boolean shouldRefresh) {
        int page;
        if (!this.pageByPlayer.containsKey(player.getUniqueId())) {
            this.pageByPlayer.put(player.getUniqueId(), 0);
            page = 0;
        } else {
            page = this.pageByPlayer.get(player.getUniqueId());
        }
        int start = page * 45;
        pageCount = PathUtils.ceilDiv(categories.size(), 45.0F);
        GuiInventory menu = new GuiInventory(54, categoriesTitle);
        for (int i = start; i < start + 45; i++) {
            if (i >= categories.size()) {
                break;
            }
            // Copied into an effectively final local so that the click lambda can capture the
            // index.
            int i_ = i;
            if (categories.get(i).getPermission() == null || player.hasPermission(categories.get(i).getPermission())) {
                categories.get(i).addItemCountLore();
                // On click, the category at that index in the list at that moment is opened,
                // passing shouldRefresh through.
                menu.addItem(categories.get(i).getIcon(), event -> this.categories.get(i_).open((Player) event.getWhoClicked(), shouldRefresh));
            }

        }
        if (PermissionChecks.canUseSearch(player)) {
            menu.setItem(49, ItemsAdderData.searchIcon, event -> this.openSearch(player));
        }
        if (page > 0) {
            // The previous and next buttons change the stored page and then reopen the menu
            // through open, which reads the new page.
            menu.setItem(52, ItemsAdderData.previousPageIcon, event -> {
                this.previousPage(player);
                this.open(player);
            });
        }
        // With 46 categories, page 0 shows the next button (1 < 2) and page 1 does not.
        if (page + 1 < pageCount) {
            menu.setItem(53, ItemsAdderData.nextPageIcon, event -> {
                this.nextPage(player);
                this.open(player);
            });
        }
        menu.open(player);
    }

    /**
     * Stops at page 0. A player with no stored page is set to 0.
     */
    void previousPage(Player player) {
        if (this.pageByPlayer.containsKey(player.getUniqueId())) {
            int page = this.pageByPlayer.get(player.getUniqueId());
            if (page - 1 >= 0) {
                this.pageByPlayer.put(player.getUniqueId(), page - 1);
            }
        } else {
            this.pageByPlayer.put(player.getUniqueId(), 0);
        }
    }
    void nextPage(Player player) {
        if (this.pageByPlayer.containsKey(player.getUniqueId())) {
            int page = this.pageByPlayer.get(player.getUniqueId());
            // Moves forward only while page * 45 < size - 1. For example, with size 46, page 0
            // passes (0 < 45) and becomes 1.
            if (page*45 < this.categories.size() - 1) {
                this.pageByPlayer.put(player.getUniqueId(), page + 1);
            }
        } else {
            this.pageByPlayer.put(player.getUniqueId(), 0);
        }
    }

    /**
     * Case-insensitive substring search over the namespaced ID and the color-stripped display
     * name, so an empty query matches every entry. An item is added when it has no permission and
     * the viewer may see all items, or when PermissionChecks.checkPermission accepts the viewer
     * for its permission.
     */
    public List<RecipeView> searchItems(String query, Player viewer) {
        query = query.toLowerCase();
        boolean viewForAll = PermissionChecks.canSeeAllItems(viewer);
        List<RecipeView> categoryItems = new ArrayList<>();
        for (Map.Entry<String, RecipeView> entry : itemEntries.entrySet()) {
            try {
                CustomItem item = entry.getValue().getResultItem();

                if (item.getNamespacedID().toLowerCase().contains(query) || ChatColor.stripColor(item.getItemMeta().getDisplayName().toLowerCase()).contains(query)) {
                    String permission = item.getPermission();
                    if (permission == null && viewForAll || PermissionChecks.checkPermission(viewer, permission)) {
                        categoryItems.add(entry.getValue());
                    }
                }
            } catch (Exception e) {
                // Any exception while testing one entry is printed and that entry is skipped, so
                // the search carries on.
                e.printStackTrace();
            }

        }
        return categoryItems;
    }

    public void openSearch(Player player) {
        Main.getInstance().guiFactory
                .createTextInput(player, Collections.singletonList(""))
                .prepare()
                .onInput((player1, lines) -> {
                    // The input lines are joined with no separator between them.
                    StringBuilder text = new StringBuilder();
                    for (String line : lines) {
                        text.append(line);
                    }
                    // The temporary category is never put into categories or categoryMap, so each
                    // search builds a new one.
                    ItemCategory2 category = new ItemCategory2("__internal_search_results", null, null, this, null, this.searchTitle, this.searchTitle, null, null);
                    category.entries.addAll(this.searchItems(text.toString(), player1));
                    // The category is opened through the scheduler with a delay of 0, on a later
                    // tick, rather than directly inside the input callback.
                    Bukkit.getScheduler().runTaskLater(this.plugin, () -> category.open(player1, false), 0L);
                    return true;
                })
                .open();
    }

    /**
     * Moves the flagged categories to the end and keeps the relative order of both groups; for
     * example, [A, B*, C, D*] becomes [A, C, B, D]. Removing through the ListIterator avoids a
     * ConcurrentModificationException during the pass.
     */
    public void moveCategoriesToEnd() {
        List<ItemCategory2> togo = new ArrayList<>();

        ListIterator<ItemCategory2> it = this.categories.listIterator();
        while (it.hasNext()) {
            ItemCategory2 category = it.next();
            if (category.shouldMoveToEnd()) {
                togo.add(category);
                it.remove();
            }
        }

        this.categories.addAll(togo);
    }
}
