/*
 * Gives a registered custom item to a named online player, with an optional amount and a silent
 * flag. When silent is set, none of the command's messages are sent. The sender can be the
 * console, since only the recipient must be a player.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class GiveItemCommand extends BaseCommand
{
    public GiveItemCommand()
    {
        Main.getPluginCommand("iagive").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args)
    {
        if (!checkPluginReady(commandSender, command))
            return true;

        if (!hasNonEmptyArgs(2, args))
        {
            PluginLogger.sendPrefixed(commandSender, Main.langFile.getMessage("wrong-command-usage"));
            PluginLogger.sendPrefixed(commandSender, PathUtils.colorize("&e/iagive &b<player> <itemNameInConfig> [amount] [silent]"));
            PluginLogger.sendPrefixed(commandSender, PathUtils.colorize("&6Example: &e/iagive &bNotch sword2 3"));
            return true;
        }

        // Silent applies only with exactly four arguments and a fourth word equal to "silent"
        // ignoring case, e.g. "/iagive Notch sword2 3 SILENT". An amount must therefore be given
        // to use it.
        boolean silent = args.length == 4 && args[3].equalsIgnoreCase("silent");

        Player player = Bukkit.getPlayer(args[0]);
        // An offline or unknown player name ends the command; silent only decides whether the
        // sender is told.
        if (player == null)
        {
            if (!silent)
                PluginLogger.sendPrefixed(commandSender, Main.langFile.getMessage("player-offline"));
            return true;
        }

        if (ItemRegistry.getInstance().isCustomItem(args[1]))
        {
            ItemStack item = ItemRegistry.getInstance().getItemStack(args[1]);
            int amount = 1;
            // A non-numeric amount falls back to 1, e.g. "/iagive Notch sword2 x" gives one item.
            if (args.length > 2)
                amount = PathUtils.parseIntOr(args[2], 1);
            item.setAmount(amount);

            ItemUtils.giveItem(player, item);
            if (!silent)
            {
                // The sender sees the typed id and the recipient's display name, while the
                // recipient sees the item's display name taken from its meta.
                PluginLogger.sendPrefixed(commandSender, Main.langFile.getMessage("given-item").replace("{item}", args[1]).replace("{player}", player.getDisplayName()));
                PluginLogger.sendPrefixed(player, Main.langFile.getMessage("obtained-item").replace("{item}", item.getItemMeta().getDisplayName()));
            }
        }
        else
        {
            if (!silent)
                PluginLogger.sendPrefixed(commandSender, Main.langFile.getMessage("item-not-found").replace("{item}", args[1]));
        }

        return true;
    }
}
