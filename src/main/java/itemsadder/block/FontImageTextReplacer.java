/*
 * Replaces ":name:" placeholders in a component only. Each match becomes the image glyph or an
 * offset character, with an optional permission check, an optional tooltip and the same
 * text-effect-aware coloring as FontImageReplacer. Unlike that class, it reports nothing about
 * whether a placeholder matched. It also builds the tooltip with Component.text, so the template
 * is taken as literal text rather than converted.
 */
package itemsadder.block;

import java.awt.Color;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.permissions.Permissible;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.Nullable;

import dev.lone.itemsadder.PermissionChecks;

public class FontImageTextReplacer {
    public static @NonNull Component replaceFontImages(Component component) {
        // These overloads default to no permission check and no hover.
        return replaceFontImages(component, false, null);
    }

    public static @NonNull Component replaceFontImages(@Nullable Permissible permissible, Component component) {
        return replaceFontImages(permissible, component, false, null);
    }

    public static @NonNull Component replaceFontImages(Component component, boolean applyToHover, String hoverBaseText) {
        return replaceFontImages(null, component, applyToHover, hoverBaseText);
    }

    public static @NonNull Component replaceFontImages(@Nullable Permissible permissible, Component component, boolean applyToHover, String hoverBaseText) {
        // Shared across all matches in this call; after one image sets its own hover text, later
        // images without one show that text too.
        MutableValue tooltip = MutableValue.of(hoverBaseText);
        return component.replaceText(TextReplacementConfig.builder()
                .match(FontImageReplacer.FONT_IMAGE_PATTERN)
                .replacement((match, builder) -> {
                    String placeholder = builder.content();
                    FontImage fImage = ItemRegistry.getInstance().packGenerator.getById(placeholder);

                    // A null permissible means every known image is replaced; otherwise a denied
                    // image keeps its placeholder text.
                    if (fImage != null && permissible != null) {
                        if (!PermissionChecks.checkPermission(permissible, fImage.getPermission())) {
                            return builder;
                        }
                    }
                    if (fImage == null) {
                        // Unknown names fall back to offset characters, with no permission check.
                        String fontByChar = ItemRegistry.getInstance().packGenerator.getOffsetCharacter(placeholder);
                        if (fontByChar != null) {
                            return builder.content(fontByChar);
                        } else {
                            return builder;
                        }
                    } else {
                        // This tests the raw hoverBaseText argument rather than the holder, so a
                        // null base text turns hover off even for images with their own hover
                        // text.
                        if (applyToHover && hoverBaseText != null && fImage.hoverEnabled) {
                            if (fImage.getHoverText() != null) {
                                tooltip.setValue(fImage.getHoverText());
                            }
                            builder.hoverEvent(
                                    HoverEvent.showText(
                                    Component.text(((String) tooltip.value)
                                                    .replace("{id}", fImage.id)
                                                    .replace("{placeholder}", fImage.getSymbolKey())
                                    ).replaceText(TextReplacementConfig.builder()
                                            .match("\\{font_image\\}")
                                            .replacement((glyphMatch, glyphBuilder) -> fImage.applyShadow(glyphBuilder.content(fImage.getGlyph(false))))
                                            .build())));
                        }

                        TextComponent.Builder transformedBuilder;
                        // The effect check looks at the whole input component, so a single
                        // text-effect color anywhere in it stops every glyph from being forced
                        // white.
                        if (ItemsAdderSettings.textEffectsEnabled && TextEffectReplacer.hasTextEffect(component)) {
                            transformedBuilder = builder.content(fImage.getGlyph(false));
                        } else {
                            transformedBuilder = builder.content(fImage.getGlyph(false)).color(TextColor.color(Color.WHITE.getRGB()));
                        }

                        return fImage.applyShadow(transformedBuilder);
                    }
                })
                .build());
    }
}
