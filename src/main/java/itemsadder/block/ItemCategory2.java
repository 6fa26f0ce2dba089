/*
 * Models one category page of an item browser GUI: an ordered list of recipe views with a key
 * index, an icon for the category menu, and a title drawn over a font image. open builds a 54-slot
 * inventory showing up to 45 entries from the player's current page, with back, previous and next
 * buttons in the bottom row whose handlers change the page and call open again. Page position is
 * kept per player UUID in playerStates and survives between opens. The title string is computed
 * once and cached, and its font image and offsets come from static defaults that must be assigned
 * before any instance is built.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ItemCategory2
{
    /**
     * 45 slots are five 9-slot rows of the 54-slot inventory; the sixth row (slots 45 to 53) holds
     * the back button at 49 and the page buttons at 52 and 53.
     */
    static final int PAGE_SIZE = 45;
    @Nullable private final String permissionSuffix;
    @Nullable private final String permission;
    final CategoryMenu categoriesView;
    public FontImage fontImage;
    boolean enabled, customIcon;

    ItemStack icon; Component iconName;
    /**
     * entries and entriesByKey are kept in step by addEntry and removeEntry: entries fixes display
     * order, entriesByKey gives lookup by key.
     */
    final ArrayList entries = new ArrayList<>();
    final Map entriesByKey = new HashMap<>();
    /**
     * Page state per player UUID, created on first open and reused on later opens, so a player
     * returns to the page last viewed.
     */
    public final HashMap playerStates = new HashMap<>();
    Component title;
    /**
     * Set on the first buildTitle call and returned as is afterwards, so later changes to title,
     * fontImage or offsets do not show unless this is cleared.
     */
    String cachedTitle;
    int pageCount;
    /**
     * textOffset is not set by the constructor and stays 0 until setTitleOffset is called.
     */
    private int imageOffset, textOffset;
    @Nullable
    public String iconId;
    @Nullable public String configFileName;
    public final String key;
    boolean showAllItems;

    public ItemCategory2(String categoryKey, @Nullable String permissionSuffix, @Nullable String permission, CategoryMenu categoriesView, @Nullable ItemStack icon, Component iconName, Component title, @Nullable String iconId, @Nullable String configFileName)
    {
        this.key = categoryKey;
        this.permissionSuffix = permissionSuffix;
        this.permission = permission;
        this.categoriesView = categoriesView;
        this.iconId = iconId;
        this.configFileName = configFileName;
        // Wrapping the name in an empty component colored DEFAULT_COLOR gives the appended name
        // that color wherever it sets none.
        this.iconName = Component.empty().color(ComponentConverter.DEFAULT_COLOR).append(iconName);
        // Must come after iconName is assigned, because setIcon writes iconName onto the icon.
        setIcon(icon);
        TextColor text_colorDefault = categoriesView.guiSettings.config.getComponent("settings.category_view.title_color").color();

        // Titles without an explicit color take the configured default title color
        if (title.color() == ComponentConverter.DEFAULT_COLOR)
        {
            this.title = title.color(text_colorDefault);
        }
        else
        {
            this.title = title;
        }
        if (this.title.font() != null)
        {
            PluginLogger.warn("[Category] '" + categoryKey + "' 'title' has a custom font. This is not supported, the font will be ignored.");
        }

        // Null and -1 select the static defaultFontImage and fontImageXPosition.
        applyFontSettings(null, -1);
    }

    /**
     * Builds the title as white color, then the font image character offset by imageOffset, then
     * the legacy-formatted title offset by textOffset minus the image width so the text lands back
     * over the image; for example width 176 and textOffset 8 give a text offset of -168.
     */
    private String buildTitle()
    {
        if (cachedTitle != null)
        {
            return cachedTitle;
        }
        String stringTitle = PathUtils.componentToLegacy(this.title);
        // Without a font image the plain colorized title is cached, so this error is logged only
        // once per category.
        if (this.fontImage == null)
        {
            PluginLogger.error(ChatColor.RED + "GUI error: can't find font_image. Check ia_gui.yml, attribute: " + ChatColor.AQUA + "settings.category_view.font_image.name");
            cachedTitle = PathUtils.colorize(stringTitle);
            return cachedTitle;
        }
        cachedTitle = ChatColor.WHITE +
                OffsetCharacters.applyOffset(this.fontImage.getCharacter(), this.imageOffset) +
                OffsetCharacters.applyOffset(stringTitle, (-this.fontImage.getWidth()) + this.textOffset);

        return cachedTitle;
    }

    public boolean isCustomIcon() {
        return customIcon;
    }

    /**
     * Adds one lore line with the entry count at call time unless the icon already has lore; the
     * line is not updated when entries change later.
     */
    public void addItemCountLore() {
        if (icon.getItemMeta().hasLore()) {
            return;
        }
        List lore = new ArrayList<>();
        lore.add(Main.langFile.getMessage("items-count").replace("{count}", entries.size() + ""));
        ItemUtils.setLore(icon, lore);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ItemStack getIcon() {
        return icon;
    }

    /**
     * Once a real icon has been set (customIcon true) later calls are ignored. A null, air or
     * zero-amount stack gives a stone placeholder and leaves customIcon false, so a later real
     * icon can still replace it.
     */
    public void setIcon(@Nullable ItemStack icon)
    {
        if (customIcon) {
            return;
        }
        if (icon == null || icon.getType() == Material.AIR || icon.getAmount() == 0)
        {
            this.icon = new ItemStack(Material.STONE);
            this.customIcon = false;
        }
        else
        {
            this.icon = icon;
            this.customIcon = true;
        }
        // The adapter result replaces the icon before the name is applied, so the name is set on
        // the adapted stack.
        this.icon = ItemAdapterHolder.getAdapter().adapt(this.icon);
        ItemUtils.setCustomName(this.icon, iconName);
    }

    public ArrayList getEntries() {
        return entries;
    }

    /**
     * A duplicate key adds a second list element while the map keeps only the newest entry.
     */
    public void addEntry(String key, RecipeView entry) {
        entries.add(entry);
        entriesByKey.put(key, entry);
    }

    /**
     * The list removal uses the entry mapped to the key and removes its first equal element; an
     * unknown key maps to null, so only a null element could then be removed from the list.
     */
    public void removeEntry(String key) {
        RecipeView entry = (RecipeView) entriesByKey.get(key);
        entries.remove(entry);
        entriesByKey.remove(key);
    }

    @Deprecated
    @Nullable public String getPermission() {
        // An explicit permission wins; otherwise one is derived from the permission suffix, and with
        // neither there is none.
        if (permission != null) return permission;

        if (permissionSuffix == null) return null;
        return "ia.menu.seecategory." + permissionSuffix;
    }

    public void open(Player player, boolean isOpPlayer)
    {
        // The op flag is stored in PageState only when the state is first created; later opens
        // reuse the stored page.
        PageState state = (PageState) playerStates.computeIfAbsent(player.getUniqueId(), (ud) -> new PageState(isOpPlayer));
        int indexFrom = state.getPageOffset();
        // Recomputed on every open from the current entry count; it decides below whether the
        // next-page button appears.
        this.pageCount = PathUtils.ceilDiv(this.entries.size(), (float) PAGE_SIZE);
        GuiInventory inv = new GuiInventory(54, buildTitle());

        // Shows at most PAGE_SIZE entries from the page offset; for example page 1 covers indices
        // 45 to 89, cut short at the end of the list.
        for (int i = indexFrom; i < indexFrom + PAGE_SIZE && i < this.entries.size(); i++)
        {
            // Copied into an effectively final local so the click lambda can capture it.
            int entryIndex = i;
            // Entries without a result item, and items the player may not see, are skipped.
            if (entries.get(i) == null || ((RecipeView) entries.get(i)).getResultItem() == null) {
                continue;
            }
            String namespacedID = ((RecipeView) entries.get(i)).getResultItem().getNamespacedID();
            if (namespacedID != null)
            {
                if (!PermissionChecks.canSeeItem(player, namespacedID))
                {
                    continue;
                }
            }
            // A click first goes to handleGetItemClick for the admin shift-click grant; only when
            // that returns false does it open the entry's recipe view with this category as the
            // back target.
            inv.addItem(((RecipeView) entries.get(entryIndex)).getResultItem(), (event) -> {
                boolean handled = ItemsAdderData.handleGetItemClick(event);
                if (handled) {
                    return;
                }
                ((RecipeView) entries.get(entryIndex)).showRecipe(null, this, (Player) event.getWhoClicked(), isOpPlayer);
            });
        }
        // The back button to the category menu appears only for non-op players.
        if (!isOpPlayer) {
            inv.setItem(49, ItemsAdderData.backIcon, (event) -> {
                categoriesView.openPage(player, isOpPlayer);
            });
        }
        // Page buttons change the stored page and rebuild the whole inventory by calling open
        // again.
        if (state.page > 0) {
            inv.setItem(52, ItemsAdderData.previousPageIcon, (event) -> {
                previousPage(player);
                open(player, isOpPlayer);
            });
        }
        if (state.page + 1 < this.pageCount) {
            inv.setItem(53, ItemsAdderData.nextPageIcon, (event) -> {
                nextPage(player);
                open(player, isOpPlayer);
            });
        }
        inv.open(player);
    }

    /**
     * Steps back one page, clamped at 0; a player with no state gets a fresh PageState at page 0
     * instead.
     */
    void previousPage(Player player) {
        PageState state = (PageState) playerStates.get(player.getUniqueId());
        if (state != null) {
            int newPage = state.page - 1;
            if (newPage >= 0) {
                state.page = newPage;
            }
        }
        else {
            this.playerStates.put(player.getUniqueId(), new PageState());
        }
    }

    void nextPage(Player player) {
        PageState state = (PageState) playerStates.get(player.getUniqueId());
        if (state != null) {
            // Advances only while page times PAGE_SIZE is below the last entry index; in open the
            // next-page button itself appears only when page + 1 is below pageCount.
            if (state.page * PAGE_SIZE < entries.size() - 1) {
                state.page = state.page + 1;
            }
        } else {
            this.playerStates.put(player.getUniqueId(), new PageState());
        }
    }

    /** A category listing every item. */
    public void setShowAllItems(boolean showAllItems) {
        this.showAllItems = showAllItems;
    }

    /** The category listing every item goes after the others in the menu. */
    public boolean shouldMoveToEnd() {
        return this.showAllItems;
    }

    /**
     * Checks the keys that were given to addEntry.
     */
    public boolean containsEntry(String namespacedID) {
        return this.entriesByKey.containsKey(namespacedID);
    }

    /**
     * A null name selects defaultFontImage; otherwise the image is looked up by namespaced id and
     * may be null, which buildTitle handles. An x position of -1 selects fontImageXPosition.
     */
    public void applyFontSettings(String fontImageName, int xPosition) {
        if (fontImageName == null) {
            this.fontImage = ItemCategory2.defaultFontImage;
        }
        else {
            this.fontImage = (FontImage) ItemRegistry.getInstance().packGenerator.fontImagesByNamespacedId.get(fontImageName);
        }
        if (xPosition == -1) {
            this.imageOffset = ItemCategory2.fontImageXPosition;
        }
        else {
            this.imageOffset = xPosition;
        }
    }

    /**
     * -1 selects the static titlePositionPixels; any other value is used as is.
     */
    public void setTitleOffset(int offset) {
        if (offset == -1) {
            this.textOffset = ItemCategory2.titlePositionPixels;
        }
        else {
            this.textOffset = offset;
        }
    }

    /**
     * Assigned by the ItemsAdderData constructor from ia_gui.yml before its CategoryMenu is
     * created.
     */
    public static FontImage defaultFontImage;
    public static int titlePositionPixels, fontImageXPosition;
}
