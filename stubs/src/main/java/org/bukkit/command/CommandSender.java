// Stand-in for the game server API (org.bukkit.command): only what the plug-in calls.
package org.bukkit.command;

import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

/** Who runs a command: the console or a player. Adventure messages come through Audience. */
public interface CommandSender extends Audience, Permissible {
    void sendMessage(String message);

    void sendMessage(String... messages);

    void sendMessage(UUID sender, String message);

    default void sendMessage(UUID sender, String... messages) {
        for (String message : messages) sendMessage(sender, message);
    }

    Server getServer();

    String getName();

    Spigot spigot();

    /** Chat-component messages (bungeecord-chat). */
    class Spigot {
        public void sendMessage(BaseComponent... components) {
        }
    }
}
