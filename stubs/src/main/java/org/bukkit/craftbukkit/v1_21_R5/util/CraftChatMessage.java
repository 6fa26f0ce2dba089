// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.util): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.util;

import net.minecraft.network.chat.Component;

public final class CraftChatMessage {
    private CraftChatMessage() {
    }

    public static Component fromStringOrNull(String message) {
        return fromStringOrNull(message, false);
    }

    public static Component fromStringOrNull(String message, boolean keepNewlines) {
        return message == null || message.isEmpty() ? null : Component.literal(message);
    }
}
