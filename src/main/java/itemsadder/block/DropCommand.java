/*
 * Drops a stack of a registered custom item either at an online player's location or at explicit
 * coordinates in a named world. The second argument selects the mode: if it parses as a float it
 * is taken as x, otherwise as a player name. A "silent" fourth argument suppresses the feedback
 * messages. The item's stack is set to the requested amount and passed to
 * LocationFormatter.dropStack.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * iadrop command — drops an ItemsAdder item at player or coordinates.
 */
public class DropCommand extends BaseCommand {

    public DropCommand() {
        Main.getPluginCommand("iadrop").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender commandSender, @NotNull final Command command, @NotNull final String s, @NotNull final String[] args) {
        if (!this.checkPluginReady(commandSender, command)) {
            return true;
        }
        if (!hasNonEmptyArgs(2, args)) {
            sendUsage(commandSender);
            return true;
        }
        boolean playerMode = false;
        // "silent" is recognized only when there are exactly four arguments, as in "/iadrop ruby
        // Notch 3 silent".
        final boolean silent = args.length == 4 && args[3].equalsIgnoreCase("silent");
        if (ItemRegistry.getInstance().hasItem(args[0])) {
            final CustomItem customItem = ItemRegistry.getInstance().getItem(args[0]);
            final ItemStack itemStack = customItem.getItemStack();
            Location loc;
            // This choice picks the mode. "/iadrop ruby 10 64 -5 world 2" has "10" as args[1], a
            // float, so coordinates are used, while "/iadrop ruby Notch 3" drops at player Notch.
            if (PathUtils.isFloat(args[1])) {
                // Coordinate mode needs x, y, z and a world name, so at least five arguments; an
                // optional sixth gives the amount.
                if (args.length < 5) {
                    this.sendUsage(commandSender);
                    return true;
                }
                if (!PathUtils.isFloat(args[1]) || !PathUtils.isFloat(args[2]) || !PathUtils.isFloat(args[3])) {
                    this.sendUsage(commandSender);
                    return true;
                }
                final World world = Bukkit.getWorld(args[4]);
                if (world == null) {
                    if (!silent) {
                        PluginLogger.sendLocalizedWith(commandSender, "world-not-found", msg -> msg
                                .replace("{world}", args[4]));
                    }
                    return true;
                }
                // The 0.0f fallbacks in parseFloat are only defaults, since all three values have
                // already passed isFloat above.
                loc = new Location(world, (double) PathUtils.parseFloat(args[1], 0.0f), (double) PathUtils.parseFloat(args[2], 0.0f), (double) PathUtils.parseFloat(args[3], 0.0f));
                int amount = 1;
                if (args.length > 5) {
                    // parseIntOr falls back to 1 for an unparseable amount, so "abc" drops a
                    // single item.
                    amount = PathUtils.parseIntOr(args[5], 1);
                }
                itemStack.setAmount(amount);
            } else {
                final Player player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    if (!silent) {
                        PluginLogger.sendPrefixed(commandSender, Main.langFile.getString("player-offline"));
                    }
                    return true;
                }
                loc = player.getLocation();
                int amount = 1;
                if (args.length > 2) {
                    amount = PathUtils.parseIntOr(args[2], 1);
                }
                itemStack.setAmount(amount);
                playerMode = true;
            }
            // Both modes share this drop; playerMode only decides which confirmation message
            // follows.
            LocationFormatter.dropStack(loc, itemStack);
            if (!silent) {
                if (playerMode) {
                    PluginLogger.sendPrefixed(commandSender,
                            Main.langFile.getString("dropped-item-player")
                                    .replace("{item}", args[0])
                                    .replace("{player}", args[1]));
                } else {
                    PluginLogger.sendPrefixed(commandSender,
                            Main.langFile.getString("dropped-item-coords")
                                    .replace("{item}", args[0])
                                    .replace("{coords}", loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ() + " " + loc.getWorld().getName()));
                }
            }
            return true;
        }
        // Reached only when the registry has no item named by args[0].
        if (!silent) {
            PluginLogger.sendPrefixed(commandSender, Main.langFile.getString("item-not-found").replace("{item}", args[0]));
        }
        return true;
    }

    private void sendUsage(CommandSender sender) {
        PluginLogger.sendPrefixed(sender, Main.langFile.getString("wrong-command-usage"));
        PluginLogger.sendPrefixed(sender, PathUtils.colorize("&e/iadrop <itemname> <player|x y z world> [amount]"));
        PluginLogger.sendPrefixed(sender, PathUtils.colorize("&6Example: &e/iadrop ruby Notch 3"));
    }
}
