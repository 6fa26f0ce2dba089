/*
 * Registers the PlaceholderAPI "img" expansion, which turns a placeholder into a font-image glyph
 * or an offset character taken from the pack generator.
 */
package dev.lone.itemsadder.Core.OtherPlugins.PAPI;

import itemsadder.block.FontImage;
import itemsadder.block.ItemRegistry;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PAPI_FontImages extends PlaceholderExpansion {
    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public @NotNull
    String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public @NotNull
    String getIdentifier() {
        return "img";
    }

    @Override
    public String getRequiredPlugin() {
        return null;
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0.1";
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String identifier) {
        // The whole identifier, prefix included, is passed on, so "%img_offset_5%" sends
        // "offset_5".
        if(identifier.startsWith("offset_")) {
            return ItemRegistry.getInstance().packGenerator.getOffsetCharacter(identifier);
        }

        FontImage fontImage = ItemRegistry.getInstance().packGenerator.getById(identifier);
        if (fontImage == null) {
            // An unknown id such as "foo" renders as "foo_NOT_FOUND" instead of failing.
            return identifier + "_NOT_FOUND";
        }
        return fontImage.getGlyph(true);
    }
}
