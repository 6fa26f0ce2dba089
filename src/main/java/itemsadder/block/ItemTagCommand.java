/*
 * Handles /iatag, which shows an admin player the custom-item identity and NBT of the item held in
 * the main hand. The constructor binds itself as executor of that command. Each call must pass the
 * ready check, an in-game-only check and a permission check before the item is read. Flags in the
 * arguments choose pretty JSON and whether the dump goes to chat, the console or both.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NItem;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;
import dev.lone.itemsadder.utils.json.GsonUtils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class ItemTagCommand extends BaseCommand {

    public ItemTagCommand() {
        PluginCommand pluginCommand = Main.getPluginCommand("iatag");
        pluginCommand.setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        if (!checkPluginReady(sender, cmd))
            return true;


        if (!(sender instanceof Player)) {
            PluginLogger.warn(Main.langFile.getMessage("command-ingame-only"));
            return true;
        }

        Player player = (Player) sender;
        if (!PermissionChecks.checkPermission(player, "ia.admin.iatag"))
            return true;

        ItemStack item = player.getInventory().getItemInMainHand();
        // An empty hand stops here silently, with no message.
        if (item.getType() == Material.AIR)
            return true;

        // Items the registry recognises show their namespaced ID and source file; any other item
        // shows only its material.
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(item);
        if (customItem != null) {
            sender.sendMessage(ChatColor.DARK_GREEN + "Custom Item: " + ChatColor.GRAY + customItem.getNamespacedID());
            sender.sendMessage(ChatColor.DARK_GREEN + "File: " + ChatColor.GRAY + customItem.getFilePath());
        } else {
            sender.sendMessage(ChatColor.DARK_GREEN + "Not a Custom Item: " + ChatColor.GRAY + item.getType());
        }

        NItem nbt = new NItem(item);

        boolean usePrettyPrint = PathUtils.hasArg(args, "pretty-print");
        String msg = "NBT data for the item in " + player.getName() + "'s hand:";
        String tagAsString = usePrettyPrint ? GsonUtils.prettyPrintJson(nbt.toString()) : nbt.toString();

        boolean showInConsole = PathUtils.hasArg(args, "show-in-console");
        // Chat is the default: it is used when show-in-chat is given or when show-in-console is
        // not. So show-in-console alone sends only to the console, and giving both flags sends to
        // each.
        boolean showInChat = PathUtils.hasArg(args, "show-in-chat") || !showInConsole;

        if (showInChat) {
            sender.sendMessage(msg);
            sender.sendMessage(tagAsString);
        }

        // if they want to show the data in the console
        if (sender.hasPermission("ia.admin.iatag.show-in-console")) {
            if (showInConsole) {
                sender.sendMessage(ChatColor.GRAY + "(NBT data sent to console)");
                PluginLogger.log(msg);
                PluginLogger.log(tagAsString);
            }
        } else if (showInConsole) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to show the NBT data in the console.");
        }

        return true;
    }
}
