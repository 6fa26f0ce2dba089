// Stand-in for the game server's implementation classes of an older server version (org.bukkit.craftbukkit): only what the plug-in calls; only compiled, never run.
package org.bukkit.craftbukkit.v1_20_R4.util;

public class CraftChatMessage {
    public static net.minecraft.network.chat.Component fromStringOrNull(String message) {
        return fromStringOrNull(message, false);
    }

    public static net.minecraft.network.chat.Component fromStringOrNull(String message, boolean keepNewlines) {
        return message == null || message.isEmpty() ? null : net.minecraft.network.chat.Component.literal(message);
    }
}
