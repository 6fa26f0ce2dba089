/*
 * Reports region-cache details for the "region" action of /iadebug: the file name, the loaded
 * chunk count and the file size. A player who gives no extra arguments gets the region at their
 * own location. Otherwise a world name and two integer coordinates are read from the arguments.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class DebugCommand extends BaseCommand {
    public DebugCommand() {
        Main.getPluginCommand("iadebug").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender commandSender, @NotNull final Command command, @NotNull final String s, @NotNull final String[] args) {
        if (!this.checkPluginReady(commandSender, command)) {
            return true;
        }
        // Without an action argument, the usage lines are sent and nothing else happens.
        if (!hasNonEmptyArgs(1, args)) {
            PluginLogger.sendPrefixed(commandSender, Main.langFile.getString("wrong-command-usage"));
            PluginLogger.sendPrefixed(commandSender, PathUtils.colorize("&e/iadebug <action> [arguments]"));
            PluginLogger.sendPrefixed(commandSender, PathUtils.colorize("&6Example: &e/iadebug region"));
            return true;
        }
        if (args[0].equals("region")) {
            RegionCache regionCache = null;
            // Only a player sending exactly "/iadebug region" uses their own location. A player
            // who adds arguments takes the explicit world-and-coordinates path, and so does the
            // console.
            if (commandSender instanceof Player player && args.length == 1) {
                regionCache = ItemRegistry.getInstance().getRegionCache(player.getLocation());
            }
            // regionCache also stays null when getRegionCache finds nothing at the player's
            // location. In that case four arguments are required, as in "/iadebug region world 0
            // 0".
            if (regionCache == null) {
                if (!hasNonEmptyArgs(4, args)) {
                    PluginLogger.sendPrefixed(commandSender, Main.langFile.getString("wrong-command-usage"));
                    PluginLogger.sendPrefixed(commandSender, PathUtils.colorize("&e/iadebug <action> [arguments]"));
                    PluginLogger.sendPrefixed(commandSender, PathUtils.colorize("&6Example: &e/iadebug region"));
                    return true;
                }
                // Catching Throwable covers a non-numeric coordinate from Integer.parseInt as well
                // as anything getRegionCache throws; both produce the generic error message.
                try {
                    regionCache = ItemRegistry.getInstance().getRegionCache(Bukkit.getWorld(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
                } catch (Throwable err) {
                    PluginLogger.sendPrefixed(commandSender, "Command error. Make sure you used it correctly.");
                    return true;
                }
            }
            PluginLogger.sendPrefixed(commandSender, "Region: " + regionCache.getFileName());
            PluginLogger.sendPrefixed(commandSender, "Loaded Chunks: " + regionCache.getChunkCount());
            PluginLogger.sendPrefixed(commandSender, "Size: " + regionCache.getFileSizeText());
        }
        // Actions other than "region" are accepted without any reply.
        return true;
    }
}
