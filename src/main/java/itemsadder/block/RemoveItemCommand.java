/*
 * Handles `iaremove`, which removes up to a given number of a custom item from an online player's
 * inventory. The amount defaults to 1, and a fourth argument `silent` hides all replies.
 * `removeItems` scans the inventory through a wrapper and takes items one at a time from every
 * matching slot until the request is met. The count actually removed is what both sender and
 * player are told.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class RemoveItemCommand extends BaseCommand {
    public RemoveItemCommand() {
        //noinspection DataFlowIssue
        Main.getPluginCommand("iaremove").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command iaCommand, @NotNull String label, @NotNull String[] args) {
        if (!checkPluginReady(sender, iaCommand)) return true;

        // Prints a three-line usage help when fewer than two usable arguments are given.
        if (!BaseCommand.hasNonEmptyArgs(2, args)) {
            PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("wrong-command-usage"));
            PluginLogger.sendPrefixed(sender, PathUtils.colorize("&e/iaremove &b<player> <itemNameInConfig> [amount] [silent]"));
            PluginLogger.sendPrefixed(sender, PathUtils.colorize("&6Example: &e/iaremove &bNotch sword2 1"));
            return true;
        }

        // Silent mode needs exactly four arguments, so the amount must also be given for it to
        // apply.
        boolean noFeedback = (args.length == 4 && args[3].equalsIgnoreCase("silent"));
        Player player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            if (!noFeedback) PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("player-offline"));
            return true;
        }

        // `hasItem` is checked first, so `getItemById` is not expected to return null here.
        if (ItemRegistry.getInstance().hasItem(args[1])) {
            ItemStack itemStack = ItemRegistry.getInstance().getItemById(args[1]).getItemStack();
            int amount = 1;
            if (args.length > 2)
                amount = PathUtils.parseIntOr(args[2], 1);
            // The stack's amount is used as the number of items still to remove, and `removeItems`
            // counts it down.
            itemStack.setAmount(amount);

            // `taken` can be less than requested when the player holds fewer; the messages show it
            // as `sword2x3`.
            int taken = removeItems(player, itemStack);
            player.updateInventory();

            if (!noFeedback) {
                PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("removed-item").replace("{item}", args[1] + "x" + taken).replace("{player}", player.getDisplayName()));
                PluginLogger.sendPrefixed(player, Main.langFile.getMessage("lost-item").replace("{item}", args[1] + "x" + taken));
            }
        } else {
            if (!noFeedback) PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("item-not-found").replace("{item}", args[1]));
        }

        return true;
    }

    /**
     * Returns how many items were removed. For example, asking for 5 with 3 in slot 0 and 4 in
     * slot 4 takes 3 then 2 and returns 5.
     */
    public static int removeItems(Player player, ItemStack item) {
        //  The amount of the passed stack is decreased for each removed item.
        int removedAmount = 0;
        PlayerInventoryWrapper playerInv = new PlayerInventoryWrapper(player);
        for (int i = 0; i < playerInv.getSize(); i++) {
            ItemSlot itemSlot = playerInv.getSlot(i);
            // Null and empty slots are skipped before matching, so `matches` only sees real items.
            if (itemSlot == null || itemSlot.empty) continue;
            if (CustomItem.matches(itemSlot.item, item)) {
                // The loop stops when the slot runs out or the request is met, so a slot is never
                // taken past zero.
                while (playerInv.getAmount(i) > 0 && item.getAmount() > 0) {
                    playerInv.decrementSlot(i);
                    item.setAmount(item.getAmount() - 1);
                    removedAmount++;
                }
            }
        }
        // Changes made through the wrapper are applied once, after the whole scan.
        playerInv.applyChanges();
        return removedAmount;
    }
}
