/*
 * Opens the item categories menu. With no arguments it opens the sender's own menu. Otherwise it
 * opens the category named by the first argument, for the sender or, with a second argument, for
 * that online player. Permissions are checked along the way, and a localized message answers an
 * unknown category, an offline player or denied access.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import dev.lone.itemsadder.PermissionChecks;

public class IaCommand extends BaseCommand {

    public IaCommand() {
        Main.getPluginCommand("ia").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if(!checkPluginReady(sender, command)) return true;

        // Find category id
        // if found open category
        // else send message
        // if no arg open gui
        ItemsAdderData dataLoader = ItemRegistry.getInstance().itemsAdderData;
        // Silently does nothing until the registry has loaded and its data exists.
        if (!ItemRegistry.getInstance().loaded || dataLoader == null) return true;
        int i = 0;
        Player target;
        if (args.length == 0) {
            // The no-argument path needs no permission beyond the readiness check, only a player
            // sender.
            if (!(sender instanceof Player)) return rejectConsoleSender(sender);
            target = (Player) sender;
            dataLoader.categories.open(target);
        } else {
            if (!PermissionChecks.checkPermission(sender, "ia.user.ia.categories")) return true;
            // Exactly two arguments select another player, which also needs the .others
            // permission; one argument, or three or more, targets the sender.
            if (args.length == 2) {
                if (!PermissionChecks.checkPermission(sender, "ia.user.ia.categories.others")) return true;
                target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    PluginLogger.sendLocalized(sender, "player-offline");
                    return true;
                }
            } else {
                if (!(sender instanceof Player)) return rejectConsoleSender(sender);
                target = (Player) sender;
            }
            String searchedCategoryName = args[i];
            ItemCategory2 category = dataLoader.categories.getCategory(searchedCategoryName);
            if (category != null) {
                // The category permission is tested on the sender, not the target, so a sender
                // holding it can open a restricted category for a player who lacks it.
                if (category.getPermission() != null && !sender.hasPermission(category.getPermission())) {
                    PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("no-permission"));
                } else {
                    category.open(target, true);
                }
            } else {
                PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("unknown-category").replace("{name}", searchedCategoryName));
            }
        }
        return true;
    }

    /**
     * Returns true so Bukkit prints no usage text; the warning goes to the log rather than to the
     * sender.
     */
    public static boolean rejectConsoleSender(CommandSender sender) {
        PluginLogger.warnLocalized("command-ingame-only");
        return true;
    }
}
