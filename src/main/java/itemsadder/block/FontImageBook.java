/*
 * Builds and opens a book that lists every font image marked for GUI display, with the images the
 * player may use first and the rest after. buildPages walks the images in that order. For each
 * one, appendEntry adds a white glyph followed by a black label in the configured font, optionally
 * with a tooltip from applyHover. While doing so it tracks the accumulated width and the entry
 * count, which decide when a new page starts. Those counters are instance fields, reset at the
 * start of every build.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import dev.lone.itemsadder.PermissionChecks;

public class FontImageBook implements ManagedListener {
    /**
     * Caps the entries per page; each entry ends with a newline, so this is also the number of
     * text lines on a page.
     */
    final static int MAX_ITEMS_PER_LINE = 13;
    /**
     * A glyph's pixel width is divided by this to estimate how many characters it occupies, e.g. a
     * 14-pixel glyph counts as ceil(14/6) = 3.
     */
    private final static float CHAR_WIDTH = 6;
    private final Key fontKey;
    private final int maxLineWidth;
    int itemsOnLine = 0;
    int itemIndex = 0;
    int lineWidth = 0;

    public FontImageBook() {
        fontKey = Key.key(ItemsAdderSettings.iaImageBookPlaceholderFont);
        // Width budget per page, e.g. a configured max line length of 10 gives 10 * 13 = 130 width
        // units.
        maxLineWidth = ItemsAdderSettings.iaImageBookMaxLineLength * MAX_ITEMS_PER_LINE;
    }

    public void openBook(Player player) {
        // Pages are built inside the task handed to runSync, not at the moment openBook is called.
        SchedulerUtils.runSync(() -> MessageFacade.getService().openBook(player, Book.book(Component.text("ItemsAdder"), Component.text("ItemsAdder"), buildPages(player))));
    }

    private List buildPages(Player player) {
        List pages = new ArrayList();
        // These counters live on the instance and keep their values between books, so they must be
        // cleared before each build.
        itemsOnLine = 0;
        itemIndex = 0;
        lineWidth = 0;
        List availableImages = new ArrayList();
        List unavailableImages = new ArrayList();
        List<FontImage> displayedImages = new ArrayList<>();
        // Only images flagged for the GUI are listed; permitted ones go to availableImages and the
        // others to unavailableImages, which fixes the display order.
        for (Map.Entry entry : ItemRegistry.getInstance().packGenerator.fontImagesByNamespacedId.entrySet()) {
            if (((FontImage) entry.getValue()).isShowInGui()) {
                if (PermissionChecks.checkPermission(player, ((FontImage) entry.getValue()).getPermission())) {
                    availableImages.add(entry.getValue());
                    continue;
                }
                unavailableImages.add(entry.getValue());
            }
        }
        displayedImages.addAll(availableImages);
        displayedImages.addAll(unavailableImages);
        Component line = Component.empty();
        for (FontImage fontImage : displayedImages) {
            // A new page starts when the width has passed the budget, when 13 entries are already
            // on it, or just before the last of two or more images, which therefore lands on a
            // page of its own. A single image never triggers that last-item break.
            if (this.lineWidth > this.maxLineWidth || this.itemsOnLine >= MAX_ITEMS_PER_LINE || this.itemIndex == displayedImages.size() - 1 && displayedImages.size() > 1) {
                pages.add(line);
                line = Component.empty();
                this.itemsOnLine = 0;
                this.lineWidth = 0;
            }
            if (PermissionChecks.checkPermission(player, fontImage.getPermission())) {
                line = appendEntry(line, fontImage, " " + fontImage.getSymbolKey());
            } else {
                // Without permission the entry shows the localized short no-permission text in
                // place of the placeholder key, still beside the glyph.
                line = appendEntry(line, fontImage, " " + Main.langFile.getMessage("no-permission-short"));
            }
            ++this.itemsOnLine;
            ++this.itemIndex;
        }
        // The last page is added even when no image was listed, so the book always has at least
        // one page.
        pages.add(line.compact());
        return pages;
    }

    @NotNull
    private Component appendEntry(Component line, FontImage fontImage, String text) {
        // Rounds up, so any glyph with a positive width counts as at least one character.
        int charWidth = (int) Math.ceil((float) fontImage.getWidth() / CHAR_WIDTH);
        int maxTextLength = ItemsAdderSettings.iaImageBookMaxLineLength;
        // Truncates so the glyph plus label fit the configured length; e.g. max 10, glyph width 1
        // and text of 12 chars keeps the first 6 and appends "...".
        if (charWidth + text.length() > maxTextLength) {
            text = text.substring(0, Math.max(0, maxTextLength - charWidth - 3)) + "...";
        }
        text = ChatColor.BLACK + text;
        // The black color code added just above lengthens the string by two characters but adds
        // nothing here, because visibleLength strips color codes.
        this.lineWidth += charWidth + visibleLength(text);
        return line.append(Component.text(ChatColor.WHITE + fontImage.getCharacter()).toBuilder().build())
                .append(applyHover(Component.text(text + "\n"), fontImage)
                        .font(fontKey));
    }

    private static int visibleLength(String text) {
        return ChatColor.stripColor(text).length();
    }

    private Component applyHover(Component comp, FontImage fontImage) {

        // When the setting is on, {id} and {placeholder} are filled into the template as plain
        // strings first; then, in the converted component, {font_image} is swapped for the image
        // glyph.
        if (ItemsAdderSettings.fontImagesHoverSuggestion) {
            return comp.hoverEvent(HoverEvent.showText(
                    ComponentConverter.toComponent
                            (FontImageChatHandler.fontImageHoverText
                                    .replace("{id}", fontImage.id)
                                    .replace("{placeholder}", fontImage.getSymbolKey())
                            ).replaceText(TextReplacementConfig.builder()
                                    .match("\\{font_image\\}")
                                    .replacement((match, builder) -> builder.content(fontImage.getGlyph(false)))
                                    .build())));
        } else {
            return comp;
        }

    }
}
