/*
 * Gives the in-game sender a stack of a registered custom item by id, with an optional amount.
 * Console senders are refused, and unknown ids get an item-not-found message.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class GetItemCommand extends BaseCommand
{
    public GetItemCommand()
    {
        Main.getPluginCommand("iaget").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args)
    {
        if (!checkPluginReady(commandSender, command))
            return true;

        // The pattern binding both checks and casts, so player is available below only for in-game
        // senders.
        if (!(commandSender instanceof Player player))
        {
            PluginLogger.warnLocalized("command-ingame-only");
            return true;
        }

        // When hasNonEmptyArgs rejects the first argument, the usage line and an example are
        // printed instead.
        if (!hasNonEmptyArgs(1, args))
        {
            PluginLogger.sendPrefixed(player, Main.langFile.getMessage("wrong-command-usage"));
            PluginLogger.sendPrefixed(player, ChatColor.YELLOW + "/iaget " + ChatColor.AQUA + "<itemNameInConfig> [amount]");
            PluginLogger.sendPrefixed(player, ChatColor.GOLD + "Example: " + ChatColor.YELLOW + "/iaget " + ChatColor.AQUA + "sword1");
            return true;
        }

        if (ItemRegistry.getInstance().isCustomItem(args[0]))
        {
            ItemStack item = ItemRegistry.getInstance().getItemStack(args[0]);
            // The amount defaults to 1, and a non-numeric second argument also gives 1, e.g.
            // "/iaget sword1 abc" hands over one item.
            int amount = 1;
            if (args.length > 1)
                amount = PathUtils.parseIntOr(args[1], 1);
            item.setAmount(amount);

            ItemUtils.giveItem(player, item);
            // The confirmation names the item by the typed id, not by its display name.
            PluginLogger.sendPrefixed(player, Main.langFile.getMessage("obtained-item").replace("{item}", args[0]));
        }
        else
        {
            PluginLogger.sendPrefixed(player, Main.langFile.getMessage("item-not-found").replace("{item}", args[0]));
        }

        return true;
    }
}
