/*
 * Handles `iarecipe`, which opens the recipe view of a custom item for a player. The item is
 * either named by id or taken from the player's main hand. A second argument names another online
 * player to show it to, and that needs an extra permission. The item's namespaced id selects an
 * entry in the registry's category data, which is cast to a recipe view and shown to the target
 * player.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class RecipeCommand extends BaseCommand {
    public RecipeCommand() {
        //noinspection DataFlowIssue
        Main.getPluginCommand("iarecipe").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command iaCommand, @NotNull String label, @NotNull String[] args) {
        if (!checkPluginReady(sender, iaCommand)) return true;
        // The base permission is always required; the `others` permission is checked on top of it
        // only for the two-argument form.
        if (!PermissionChecks.checkPermissionQuiet(sender, "ia.user.iarecipe")) return true;

        final Player player;
        if (args.length == 2) {
            if (!PermissionChecks.checkPermissionQuiet(sender, "ia.user.iarecipe.others")) return true;
            player = Bukkit.getPlayer(args[1]);
            if (player == null) {
                PluginLogger.sendLocalized(sender, "player-offline");
                return true;
            }
        } else {
            // For zero, one or three or more arguments the sender must be a player. The refusal is
            // logged to the console, not sent to the sender.
            if (!(sender instanceof Player playerTemp)) {
                PluginLogger.warnLocalized("command-ingame-only");
                return true;
            }

            player = playerTemp;
        }

        CustomItem customItem;
        // With no arguments the main-hand item is used; any argument makes `args[0]` the item id.
        if (args.length == 0) {
            ItemStack item = ItemUtils.getMainHandItem(player);
            customItem = ItemRegistry.getInstance().getCustomItem(item);
            if (customItem == null) {
                // Errors go to the target player, not to the sender who ran the command.
                player.sendMessage(Main.langFile.getMessage("iarecipe-no-custom-item"));
                return true;
            }
        } else {
            customItem = ItemRegistry.getInstance().getItemById(args[0]);
            if (customItem == null) {
                player.sendMessage(Main.langFile.getMessage("iarecipe-wrong-usage"));
                return true;
            }
        }

        ((RecipeView) ItemRegistry.getInstance().itemsAdderData.categories.itemEntries.get(customItem.getNamespacedID())).showRecipe(null, null, player, true);
        return true;
    }
}
