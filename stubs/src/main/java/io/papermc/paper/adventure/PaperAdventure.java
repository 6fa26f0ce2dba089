// Stand-in for the game server API (io.papermc.paper.adventure): only what the plug-in calls.
package io.papermc.paper.adventure;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** Converts between Adventure text and the game's text (as plain text: the game stand-in keeps no styles). */
public final class PaperAdventure {
    private PaperAdventure() {
    }

    public static Component asAdventure(net.minecraft.network.chat.Component component) {
        return component == null ? Component.empty() : Component.text(component.getString());
    }

    public static net.minecraft.network.chat.Component asVanilla(Component component) {
        return component == null ? null : net.minecraft.network.chat.Component.literal(PlainTextComponentSerializer.plainText().serialize(component));
    }
}
