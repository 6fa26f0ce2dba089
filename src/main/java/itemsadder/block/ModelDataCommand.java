/*
 * Looks up a custom item by the given name and prints its namespaced ID, its material type and its
 * CustomModelData value. If no such item exists, it sends the localized "item-not-found" message
 * with the name filled in.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class ModelDataCommand extends BaseCommand {
    public ModelDataCommand() {
        Main.getPluginCommand("iacustommodeldata").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender commandSender, @NotNull final Command command,
                             @NotNull final String label, @NotNull final String[] args) {
        if (!this.checkPluginReady(commandSender, command)) {
            return true;
        }
        // With no name argument, the usage and an example are sent instead.
        if (!hasNonEmptyArgs(1, args)) {
            PluginLogger.sendPrefixed(commandSender, Main.langFile.getString("wrong-command-usage"));
            PluginLogger.sendPrefixed(commandSender, ChatColor.YELLOW + "/iacustommodeldata " + ChatColor.AQUA + "<itemNameInConfig>");
            PluginLogger.sendPrefixed(commandSender, ChatColor.GOLD + "Example: " + ChatColor.YELLOW + "/iacustommodeldata " + ChatColor.AQUA + "sword1");
            return true;
        }
        // hasItem is checked first, so getItem is only called for a known name. For example,
        // "/iacustommodeldata sword1" prints a line of the form "<namespace:id> -> <type>
        // {CustomModelData: <n>}".
        if (ItemRegistry.getInstance().hasItem(args[0])) {
            final CustomItem customItem = ItemRegistry.getInstance().getItem(args[0]);
            PluginLogger.sendPrefixed(commandSender, customItem.getNamespacedID() + " -> " + customItem.getType() + " {CustomModelData: " + customItem.getCustomModelData() + "}");
        } else {
            PluginLogger.sendPrefixed(commandSender, Main.langFile.getString("item-not-found").replace("{item}", args[0]));
        }
        return true;
    }
}
