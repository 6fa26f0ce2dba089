/*
 * Handles the cache-cleaning command. The first argument picks whether item or block ID cache
 * entries are cleaned through IdCacheManager. The sender is then told to regenerate the resource
 * pack, and a reload runs from the console when anything was removed. A missing or unknown
 * argument gets a usage line instead.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import dev.lone.itemsadder.resourcepack.IdCacheManager;

public class CleanCacheCommand
        extends BaseCommand {

    /**
     * The executor is bound on construction, so the command has no handler until an instance
     * exists.
     */
    public CleanCacheCommand() {
        Main.getPluginCommand("iacleancache").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Every path returns true, so Bukkit never prints the command's own usage text on top of
        // these messages.
        if(!checkPluginReady(sender, command)) return true;

        if (args.length > 0) {
            switch (args[0]) {
                case "items": {
                    // The sender is passed in so the cleaner can report to it directly; the
                    // returned count decides whether a reload follows.
                    int removedItems = IdCacheManager.getInstance().cleanItemsCache(sender);
                    // Console output gets two blank prefixed lines before and after the notice so
                    // it stands out in the log; players get none.
                    if (!(sender instanceof Player)) {
                        PluginLogger.sendPrefixed(sender, " ");
                        PluginLogger.sendPrefixed(sender, " ");
                    }
                    PluginLogger.sendLocalized(sender, "ia-cleancache-regenerate-pack");
                    if (!(sender instanceof Player)) {
                        PluginLogger.sendPrefixed(sender, " ");
                        PluginLogger.sendPrefixed(sender, " ");
                    }
                    // The reload is dispatched as the console only when at least one entry was
                    // removed; a count of 0 leaves the server as it is.
                    if (removedItems > 0) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "iareload");
                    }
                    return true;
                }
                case "blocks": {
                    int removedBlocks = IdCacheManager.getInstance().cleanBlocksCache();
                    if (!(sender instanceof Player)) {
                        PluginLogger.sendPrefixed(sender, " ");
                        PluginLogger.sendPrefixed(sender, " ");
                    }
                    // Only the block branch reports how many entries were removed, by filling
                    // {count} in the localized text.
                    PluginLogger.sendLocalizedWith(sender, "ia-cleancache-removed-blocks", text -> text.replace("{count}", String.valueOf(removedBlocks)));
                    PluginLogger.sendLocalized(sender, "ia-cleancache-regenerate-pack");
                    if (!(sender instanceof Player)) {
                        PluginLogger.sendPrefixed(sender, " ");
                        PluginLogger.sendPrefixed(sender, " ");
                    }
                    if (removedBlocks > 0) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "iareload");
                    }
                    return true;
                }
            }
        }
        sender.sendMessage(Main.langFile.getMessage("wrong-command-usage") + ChatColor.YELLOW + " /iacleancache <items|blocks>");
        return true;
    }
}
