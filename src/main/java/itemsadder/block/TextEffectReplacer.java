/*
 * Handles "<effect text>" tags. Known effect names map to fixed RGB triples, and applyTextEffects
 * turns each tag into its text in that color. hasTextEffect later recognizes those exact colors
 * anywhere in a component tree, which the font image replacers use to decide whether glyphs keep
 * their color. Permission checks apply when a Permissible is given, and stripUnpermittedEffects
 * removes denied tags from raw strings. registerTextEffectFilter plugs the component rewrite into
 * item filters, along with a flag saying whether any effect was found.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.format.TextColor;

import org.apache.commons.lang.StringUtils;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permissible;
import org.jetbrains.annotations.Nullable;

public class TextEffectReplacer {
    /**
     * Group 1 is the effect name up to the first whitespace, group 2 the rest up to the next ">",
     * e.g. "<rw some text>" gives "rw" and "some text"; the text itself cannot contain ">".
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("<([^\\s>]+)\\s([^>]+)>", Pattern.CASE_INSENSITIVE);

    /**
     * Gives a fresh array for each of the seven known names and null for any other name, which
     * callers treat as no effect.
     */
    static int @Nullable [] textEffectColors(String effect) {
        return switch (effect) {
            case "r" -> new int[]{0xE6, 0xFF, 0xFE};
            case "w" -> new int[]{0xE6, 0xFF, 0xFA};
            case "rw" -> new int[]{0xE6, 0xFB, 0xFE};
            case "j" -> new int[]{0xE6, 0xFB, 0xFA};
            case "rj" -> new int[]{0xE6, 0xF7, 0xFE};
            case "b" -> new int[]{0xE6, 0xF7, 0xFA};
            case "noshadow" -> new int[]{0x4E, 0x5C, 0x24};
            default -> null;
        };
    }

    public static boolean hasTextEffect(Component comp) {
        // Descendants are checked depth-first before this node, so a match anywhere below returns
        // true without reading this node's color.
        for (Component child : comp.children()) {
            if (hasTextEffect(child)) {
                return true;
            }
        }
        PluginLogger.devLog("Checking comp: " + comp);
        TextColor color = comp.color();
        // A node with no color of its own counts as no effect; only the seven triples from
        // textEffectColors return true.
        if (color == null) {
            return false;
        }
        if (color.red() == 0 && color.green() == 0 && color.blue() == 0) {
            return false;
        }
        if (color.red() == 0xE6 && color.green() == 0xFF && color.blue() == 0xFE) {
            return true;
        }
        if (color.red() == 0xE6 && color.green() == 0xFF && color.blue() == 0xFA) {
            return true;
        }
        if (color.red() == 0xE6 && color.green() == 0xFB && color.blue() == 0xFE) {
            return true;
        }
        if (color.red() == 0xE6 && color.green() == 0xFB && color.blue() == 0xFA) {
            return true;
        }
        if (color.red() == 0xE6 && color.green() == 0xF7 && color.blue() == 0xFE) {
            return true;
        }
        if (color.red() == 0xE6 && color.green() == 0xF7 && color.blue() == 0xFA) {
            return true;
        }
        // Written in decimal, this triple equals the one for "noshadow".
        if (color.red() == 78 && color.green() == 92 && color.blue() == 36) {
            return true;
        }
        return false;
    }

    public static Component applyTextEffects(Component component) {
        return applyTextEffects(null, component);
    }

    public static Component applyTextEffects(Component component, MutableValue hadEffect) {
        return applyTextEffects(null, component, hadEffect);
    }

    public static boolean containsTag(String string) {
        // Only checks that both characters appear somewhere, in any order, as a cheap test before
        // running the pattern.
        return string.contains("<") && string.contains(">");
    }

    public static Component applyTextEffects(@Nullable Permissible permissible, Component component) {
        return applyTextEffects(permissible, component, MutableValue.empty());
    }

    private static Component applyTextEffects(@Nullable Permissible permissible, Component component, MutableValue hadEffect) {
        return component.replaceText(TextReplacementConfig.builder()
                .match(TAG_PATTERN)
                .replacement((match, builder) -> {
                    Matcher matcher = TAG_PATTERN.matcher(builder.content());
                    if(matcher.matches()) {
                        String effect = matcher.group(1);
                        int[] colors = TextEffectReplacer.textEffectColors(effect);
                        if(colors == null) {
                            return builder;
                        }else {
                            // Set for any known effect, whether or not the permission is granted.
                            hadEffect.value = true;
                            // A null permissible applies every known effect.
                            if (permissible == null || permissible.hasPermission("ia.user.text_effect.use." + effect)) {
                                return builder.content(matcher.group(2))
                                        .color(TextColor.color(colors[0], colors[1], colors[2]));
                            }else {
                                if (permissible instanceof Player) {
                                    PluginLogger.sendPrefixed((Player) permissible, Main.langFile.getMessage("no-permission-detail")
                                            .replace("{permission}", "ia.user.text_effect.use." + effect)
                                    );
                                }
                                return builder.content(matcher.group(2));
                            }

                        }
                    }else {
                        return builder;
                    }
                })
                .build());
    }

    public static String stripUnpermittedEffects(Permissible permissible, String message) {
        Matcher matcher = TAG_PATTERN.matcher(message);
        // The permissible must be non-null here. The matcher runs over the original message, and
        // each denied tag is removed in all its occurrences at once. effect.replace(effect, "") is
        // empty, so the whole tag, text included, disappears. Names unknown to textEffectColors
        // are also checked against the permission.
        while (matcher.find()) {
            String tag = matcher.group();
            String effect = matcher.group(1);
            if (!permissible.hasPermission("ia.user.text_effect.use." + effect)) {
                message = StringUtils.replace(message, tag, effect.replace(effect, ""));
            }
        }
        return message;
    }

    public static void registerTextEffectFilter(CustomItem item) {
        // The wrapper carries the rewritten component and whether any known effect tag was seen.
        CustomItem.registerFilter(item, comp -> {
            MutableValue hadEffect = MutableValue.of(false);
            Component newComp = TextEffectReplacer.applyTextEffects(comp, hadEffect);
            return new ComponentWrapper(newComp, (boolean) hadEffect.value);
        });
    }
}
