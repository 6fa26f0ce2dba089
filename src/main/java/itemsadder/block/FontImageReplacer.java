/*
 * Replaces ":name:" placeholders with font image glyphs, both in Adventure components and in
 * legacy color-coded strings. Each placeholder is looked up by its full matched text. A known
 * image becomes its glyph, subject to the permission of the given Permissible; an unknown one may
 * still become an offset character. The component path can also attach a tooltip and keeps a
 * text-effect color instead of forcing white. It reports through a MutableValue whether any
 * placeholder matched, and registerFontImageFilter passes that flag on to item filters.
 */
package itemsadder.block;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.TextColor;
import net.md_5.bungee.api.ChatColor;

import org.apache.commons.lang.StringUtils;
import org.bukkit.permissions.Permissible;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import dev.lone.itemsadder.PermissionChecks;

public class FontImageReplacer {
    /**
     * Matches letters, digits, underscores or hyphens between two colons, e.g. ":heart_1:"; the
     * whole match, colons included, is the lookup key.
     */
    public final static Pattern FONT_IMAGE_PATTERN = Pattern.compile(":([a-z_\\-0-9]+):", Pattern.CASE_INSENSITIVE);

    @NotNull
    public static Component replaceFontImages(@NotNull Component comp) {
        // These overloads pass a null permissible, which turns off permission checks, and a fresh
        // flag the caller never sees.
        return replaceFontImages(null, comp, false, null, MutableValue.empty());
    }

    @NotNull
    public static Component replaceFontImages(@Nullable Permissible permissible, @NotNull Component comp) {
        return replaceFontImages(permissible, comp, false, null, MutableValue.empty());
    }

    @NotNull
    public static Component replaceFontImages(@NotNull Component comp, MutableValue hadFontImage) {
        return replaceFontImages(null, comp, false, null, hadFontImage);
    }

    public static boolean hasMultipleColons(String text) {
        // The pattern needs at least two colons to match, so this count serves as a cheap test
        // before any regex work.
        return StringUtils.countMatches(text, ":") > 1;
    }

    @NotNull
    public static Component replaceFontImages(@NotNull Component comp, boolean applyHoverText, @Nullable String baseHoverText) {
        return replaceFontImages(null, comp, applyHoverText, baseHoverText, MutableValue.empty());
    }

    @NotNull
    public static Component replaceFontImages(@Nullable Permissible permissible, @NotNull Component comp, boolean applyHoverText, @Nullable String baseHoverText, MutableValue hadFontImage) {
        // One tooltip holder serves every match in this call: once an image supplies its own hover
        // text, later images without one reuse that text rather than baseHoverText.
        MutableValue tooltip = MutableValue.of(baseHoverText);
        return comp.replaceText(TextReplacementConfig.builder()
                .match(FONT_IMAGE_PATTERN)
                .replacement((match, builder) -> {
                    // Set for every pattern match, even when the name resolves to nothing and the
                    // text stays as typed.
                    hadFontImage.value = true;
                    String placeholder = builder.content();
                    FontImage fImage = ItemRegistry.getInstance().packGenerator.getById(placeholder);
                    // A null permissible skips the check; with one, a denied image leaves the
                    // placeholder text unchanged.
                    if (fImage != null && permissible != null) {
                        if (!PermissionChecks.checkPermission(permissible, fImage.getPermission())) {
                            return builder;
                        }
                    }
                    if (fImage == null) {
                        // Names that are not font images are tried as offset characters, which are
                        // inserted without any permission check.
                        String fontByChar = ItemRegistry.getInstance().packGenerator.getOffsetCharacter(placeholder);
                        if (fontByChar != null) {
                            return builder.content(fontByChar);
                        } else {
                            return builder;
                        }
                    } else {
                        // Hover needs the flag, a base text so the holder has a value, and hover
                        // enabled on the image itself.
                        if (applyHoverText && tooltip.isPresent() && fImage.hoverEnabled) {
                            if (fImage.getHoverText() != null) {
                                tooltip.setValue(fImage.getHoverText());
                            }
                            builder.hoverEvent(HoverEvent.showText(ComponentConverter.toComponent
                                    (((String) tooltip.value)
                                            .replace("{id}", fImage.id)
                                            .replace("{placeholder}", fImage.getSymbolKey())
                                    ).replaceText(TextReplacementConfig.builder()
                                            .match("\\{font_image\\}")
                                            .replacement((glyphMatch, glyphBuilder) -> fImage.applyShadow(glyphBuilder.content(fImage.getGlyph(false))))
                                            .build())));
                        }

                        TextComponent.Builder transformedBuilder;
                        // When the input already carries a text-effect color, the glyph gets no
                        // white of its own, so that effect color is not overridden.
                        if (ItemsAdderSettings.textEffectsEnabled && TextEffectReplacer.hasTextEffect(comp)) {
                            transformedBuilder = builder.content(fImage.getGlyph(false));
                        } else {
                            transformedBuilder = builder.content(fImage.getGlyph(false)).color(TextColor.color(Color.WHITE.getRGB()));
                        }

                        return fImage.applyShadow(transformedBuilder);
                    }
                })
                .build());
    }

    public static String replaceFontImages(Permissible permissible, String message) {
        return FontImageReplacer.replaceFontImagesForPlayer(permissible, message, true);
    }

    /**
     * The matcher scans the original message while replacements go into the variable. Every
     * occurrence of a placeholder is therefore swapped at its first find, and later finds of the
     * same text change nothing. Placeholders the permissible is not allowed to use stay as typed.
     */
    public static String replaceFontImagesForPlayer(Permissible permissible, String message, boolean addColorReset) {
        Matcher matcher = FONT_IMAGE_PATTERN.matcher(message);
        while (matcher.find()) {
            String placeholder = matcher.group();
            FontImage fImage = ItemRegistry.getInstance().packGenerator.getById(placeholder);
            if (fImage == null) {
                String fontByChar = ItemRegistry.getInstance().packGenerator.getOffsetCharacter(placeholder);
                if (fontByChar != null) {
                    message = StringUtils.replace(message, placeholder, fontByChar);
                }
                continue;
            }
            if (PermissionChecks.checkPermission(permissible, fImage.getPermission())) {
                if (addColorReset) {
                    // The reset after the glyph clears all formatting, so text that follows loses
                    // any color it had before the placeholder.
                    message = message.replace(placeholder, ChatColor.WHITE + fImage.getGlyph(false) + ChatColor.RESET);
                    continue;
                }
                message = StringUtils.replace(message, placeholder, fImage.getGlyph(false));
            }
        }
        return message;
    }

    /**
     * String variant with no permission check: every known image becomes a white glyph plus a
     * reset, and unknown names fall back to offset characters.
     */
    public static String replaceFontImages(String string) {
        Matcher matcher = FONT_IMAGE_PATTERN.matcher(string);
        while (matcher.find()) {
            String placeholder = matcher.group();
            FontImage fImage = ItemRegistry.getInstance().packGenerator.getById(placeholder);
            if (fImage == null) {
                String fontByChar = ItemRegistry.getInstance().packGenerator.getOffsetCharacter(placeholder);
                if (fontByChar != null) {
                    string = StringUtils.replace(string, placeholder, fontByChar);
                }
                continue;
            }
            string = StringUtils.replace(string, placeholder, ChatColor.WHITE + fImage.getGlyph(false) + ChatColor.RESET);
        }
        return string;
    }

    public static void registerFontImageFilter(CustomItem item) {
        // The filter returns the rewritten component together with whether any placeholder
        // matched, resolved or not.
        CustomItem.registerFilter(item, comp -> {
            MutableValue hadFontImage = MutableValue.of(false);
            Component newComp = FontImageReplacer.replaceFontImages(comp, hadFontImage);
            return new ComponentWrapper(newComp, (boolean) hadFontImage.value);
        });
    }
}
