/*
 * Applies text effect tags to Adventure components, including one carried in a ProtocolLib packet.
 * Each "<effect text>" tag with a known effect becomes its text, colored with that effect's RGB
 * value. A player without the permission for an effect gets a notice and the plain text. It
 * mirrors TextEffectReplacer but reports nothing about whether an effect was found.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketContainer;

import dev.lone.itemsadder.Main;

import java.util.regex.Matcher;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.entity.Player;
import org.bukkit.permissions.Permissible;
import org.jetbrains.annotations.Nullable;

public class PacketTextEffects {

    public static void applyTextEffectsToPacket(PacketContainer packet) {
        // Only a Component in the packet's first field is rewritten; any other value leaves the
        // packet unchanged.
        Object message = packet.getModifier().readSafely(0);
        if (message instanceof Component comp) {
            Component newComp = PacketTextEffects.applyTextEffects(comp);
            packet.getModifier().write(0, newComp);
        }
    }

    public static Component applyTextEffects(Component component) {
        // A null permissible applies every known effect without checks.
        return applyTextEffects(null, component);
    }

    public static Component applyTextEffects(@Nullable Permissible permissible, Component component) {
        return component.replaceText(TextReplacementConfig.builder()
                .match(TextEffectReplacer.TAG_PATTERN)
                .replacement((match, builder) -> {
                    // The match is tested again with matches() to get its groups, e.g. "<r hi>"
                    // gives the effect "r" and the text "hi".
                    Matcher matcher = TextEffectReplacer.TAG_PATTERN.matcher(builder.content());
                    if(matcher.matches()) {
                        String effect = matcher.group(1);
                        int[] colors = TextEffectReplacer.textEffectColors(effect);
                        if(colors == null) {
                            // An unknown effect name leaves the tag exactly as typed.
                            return builder;
                        }else {
                            if (permissible == null || permissible.hasPermission("ia.user.text_effect.use." + effect)) {
                                return builder.content(matcher.group(2))
                                        .color(TextColor.color(colors[0], colors[1], colors[2]));
                            }else {
                                // The notice is sent once per denied tag and only to players;
                                // other permissibles just get the plain text.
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
}
