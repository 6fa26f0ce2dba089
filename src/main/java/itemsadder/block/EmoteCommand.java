/*
 * Plays a named emote on a player. It first checks that custom entities and emotes are enabled,
 * that arguments are present and that a player model exists. It then resolves the target: the
 * sender, or a named player when the sender holds the others permission. EntityManager plays the
 * emote on that target. Every path returns true, so Bukkit never falls back to the command's usage
 * text.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class EmoteCommand implements CommandExecutor
{
    /**
     * The constructor registers this instance as the executor, so creating the object is all that
     * is needed to wire the command.
     */
    public EmoteCommand()
    {
        Main.getPluginCommand("iaemote").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args)
    {
        if (!ItemsAdderSettings.customEntitiesEnabled)
        {
            PluginLogger.sendLocalized(sender, "custom-entities-disabled");
            return true;
        }

        if (!ItemsAdderSettings.customEntityEmotes)
        {
            PluginLogger.sendLocalized(sender, "emotes-disabled");
            return true;
        }

        if (args.length > 0)
        {
            if (EntityManager.getInstance().hasPlayerModel())
            {
                Player target;
                if (args.length > 1)
                {
                    // The permission for acting on others is checked before the name lookup, so an
                    // unpermitted sender gets the permission message even for an offline name.
                    if (!sender.hasPermission("ia.user.iaemote.others"))
                    {
                        PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("no-permission-detail").replace("{permission}", "ia.user.iaemote.others"));
                        return true;
                    }
                    target = Bukkit.getPlayer(args[1]);
                }
                else
                {
                    // With no second argument the sender itself is the target, so a console sender
                    // must name a player.
                    if (!(sender instanceof Player))
                    {
                        PluginLogger.warnLocalized("command-ingame-only");
                        return true;
                    }
                    target = (Player) sender;
                }

                if (target == null)
                {
                    PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("player-offline"));
                    return true;
                }

                // The per-emote permission is checked on the sender, not the target, so the others
                // permission alone is not enough to play an emote.
                if (PermissionChecks.checkPermissionWithDetail(sender, PermissionChecks.emotePermission(args[0]), true))
                {
                    // "idle" is refused even when permitted. Of the results playEmote returns,
                    // only UNKNOWN_EMOTE is reported back to the sender.
                    if (!args[0].equals("idle"))
                    {
                        EmoteResult emoteResult = EntityManager.getInstance().playEmote(target, args[0]);
                        if (emoteResult == EmoteResult.UNKNOWN_EMOTE) PluginLogger.sendLocalizedWith(sender, "unknown-emote", s -> s.replace("{emote}", args[0]));
                    }
                    else PluginLogger.sendLocalized(sender, "this-animation-cannot-be-used-as-emote");
                }
            }
            else
            {
                PluginLogger.sendPrefixed(sender, ChatColor.RED + "FATAL ERROR! Can't find player model.");
                PluginLogger.error("FATAL ERROR! Can't find player model.");
            }
        }
        else PluginLogger.sendLocalized(sender, "no-emote-specified");

        return true;
    }
}
