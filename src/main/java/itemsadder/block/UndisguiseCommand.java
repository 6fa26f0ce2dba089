/*
 * Handles /iaundisguise, which lets a player end their current emote through the entity manager.
 * The constructor binds the command. Each call first requires custom entities to be enabled in
 * settings, then an in-game sender, and reports whether anything was stopped.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class UndisguiseCommand implements CommandExecutor {
    public UndisguiseCommand() {
        PluginCommand command = Main.getPluginCommand("iaundisguise");
        command.setExecutor(this);
    }


    public boolean onCommand(@NotNull final CommandSender sender, @NotNull final Command cmd, @NotNull final String label, @NotNull final String[] args) {
        if (!ItemsAdderSettings.customEntitiesEnabled) {
            PluginLogger.sendPrefixed(sender, ChatColor.YELLOW + "custom-entities is disabled in config.yml");
        } else if (sender instanceof Player) {
            // The boolean from stopEmote chooses between the undisguised and not-disguised
            // replies.
            if (EntityManager.getInstance().stopEmote((Player) sender)) {
                PluginLogger.sendLocalized(sender, "undisguised");
            } else {
                PluginLogger.sendLocalized(sender, "not-disguised");
            }
        } else {
            PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("command-ingame-only"));
        }
        // Always true, so Bukkit never prints the usage line, even for refused senders.
        return true;
    }
}
