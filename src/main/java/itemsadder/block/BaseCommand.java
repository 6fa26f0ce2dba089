/*
 * Base command executor that does nothing itself but gives subclasses shared helpers: sending
 * feedback to a player's chat or to the console log, refusing commands until the item registry has
 * loaded, and reading optional numeric arguments or checking for required non-empty ones with
 * fallbacks.
 */
package itemsadder.block;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class BaseCommand implements CommandExecutor {
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        return true;
    }

    /**
     * Players get a prefixed chat message; any other sender, such as the console, gets the text
     * logged as a warning instead.
     */
    protected static void sendFeedback(CommandSender sender, String msg) {
        if (sender instanceof Player) {
            PluginLogger.sendPrefixed(sender, msg);
        } else {
            PluginLogger.warn(msg);
        }
    }

    /**
     * Returns false after telling the sender to wait while the registry is not loaded; callers
     * then return true themselves, so Bukkit prints no usage line.
     */
    protected boolean checkPluginReady(CommandSender sender, Command cmd) {
        if (!ItemRegistry.getInstance().isLoaded()) {
            sendFeedback(sender, ChatColor.YELLOW + "Plugin is still loading... Please wait before using " + ChatColor.AQUA + "/" + cmd.getName());
            return false;
        }
        return true;
    }

    // Static utility methods for handling command arguments
    public static int getIntArg(String[] args, int index, int defaultValue) {
        // An index past the end, e.g. index 2 with only two args, yields the default; a present
        // value goes to parseIntOr with the same default.
        if (index > args.length - 1) {
            return defaultValue;
        }
        return PathUtils.parseIntOr(args[index], defaultValue);
    }

    public static float getFloatArg(String[] args, int index, float defaultValue) {
        if (index > args.length - 1) {
            return defaultValue;
        }
        return PathUtils.parseFloat(args[index], defaultValue);
    }

    public static boolean hasNonEmptyArgs(int minArgs, String... args) {
        // Fails when fewer than minArgs values are given, and also when none are given even if
        // minArgs is 0; after that, any null or empty entry fails too.
        if (args.length == 0 || args.length < minArgs) {
            return false;
        }

        for (String arg : args) {
            if (arg == null || arg.isEmpty()) {
                return false;
            }
        }

        return true;
    }
}
