/*
 * Lets a player disguise as a registered custom entity by name through /iadisguise, as long as
 * custom entities are enabled in the settings. The name is checked with EntityCommand.hasEntity
 * and then passed to EntityManager's forced emote playback, with a localized message for each
 * failure.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class DisguiseCommand implements CommandExecutor {
    public DisguiseCommand() {
        Main.getPluginCommand("iadisguise").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender sender, @NotNull final Command command, @NotNull final String alias, @NotNull final String[] args) {
        // The settings check comes first, so even the usage help is unavailable while custom
        // entities are turned off.
        if (!ItemsAdderSettings.customEntitiesEnabled) {
            PluginLogger.sendLocalized(sender, "custom-entities-disabled");
            return true;
        }
        if (args.length > 0) {
            final String emoteName = args[0];
            // The name is validated before the sender type. The console therefore gets
            // "unknown-entity" for a bad name, and the in-game-only message only for a valid one.
            if (!EntityCommand.hasEntity(emoteName)) {
                PluginLogger.sendLocalizedWith(sender, "unknown-entity", msg -> msg
                        .replace("{entity}", emoteName));
                return true;
            }
            if (sender instanceof Player) {
                final Player p = (Player)sender;
                // A false return from playEmoteForced is reported as "disguise-failed", with the
                // entity name filled in.
                if (!EntityManager.getInstance().playEmoteForced(p, emoteName)) {
                    PluginLogger.sendLocalizedWith(sender, "disguise-failed", msg -> msg
                            .replace("{entity}", emoteName));
                }
            } else {
                PluginLogger.sendPrefixed(sender, Main.langFile.getString("command-ingame-only"));
            }
        } else {
            this.sendUsage(sender);
        }
        return true;
    }

    private void sendUsage(final CommandSender sender) {
        sender.sendMessage(String.valueOf(ChatColor.YELLOW) + "Command usage:");
        sender.sendMessage(String.valueOf(ChatColor.YELLOW) + "   /iadisguise <name> - Disguise yourself as an entity");
    }
}
