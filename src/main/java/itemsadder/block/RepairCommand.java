/*
 * Handles `iarepair`, which restores the main-hand item of the player running the command,
 * provided `CustomItem` counts it as repairable. Console senders are refused with a logged
 * warning.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class RepairCommand extends BaseCommand {
    public RepairCommand() {
        //noinspection DataFlowIssue
        Main.getPluginCommand("iarepair").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command iaCommand, @NotNull String label, @NotNull String[] args) {
        if (!checkPluginReady(sender, iaCommand)) return true;
        if (!(sender instanceof Player player)) {
            PluginLogger.warnLocalized("command-ingame-only");
            return true;
        }
        ItemStack itemStack = player.getInventory().getItemInMainHand();
        // Items that are not repairable, including an empty hand, get the `cannot-repair` reply
        // and are left unchanged.
        if (!CustomItem.isRepairable(itemStack)) {
            PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("cannot-repair"));
            return true;
        }
        CustomItem.repair(itemStack);
        PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("repaired-successfully"));
        return true;
    }
}
