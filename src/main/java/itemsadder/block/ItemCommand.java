/*
 * Handles a player-item maintenance command with three subcommands. One reloads everything and
 * then updates the sender's inventory, one rewrites custom items from the current config, and one
 * sets a per-stack auto-update override. Options are read as "--name value" pairs after the
 * subcommand and choose the target player, one equipment slot or all slots, and an optional custom
 * item filter. The two subcommands that change items need confirmation. The first call only
 * records a pending entry for the sender, the work runs on a repeat that the stored entry accepts,
 * and the entry is then dropped.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemCommand
extends BaseCommand
implements TabCompleter {
    /**
     * Holds pending confirmations keyed by sender; the weak keys let an entry disappear once its
     * sender object is no longer referenced elsewhere.
     */
    final WeakHashMap sessionRollbacks = new WeakHashMap();

    public ItemCommand() {
        Main.getPluginCommand("iaitem").setExecutor(this);
        Main.getPluginCommand("iaitem").setTabCompleter(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        if (!this.checkPluginReady(sender, command)) {
            return true;
        }
        ItemsAdderData itemsMenu = ItemRegistry.getInstance().itemsAdderData;
        // Returns silently, with no message, while items are not loaded or the menu data is
        // missing.
        if (!ItemRegistry.getInstance().itemsLoaded || itemsMenu == null) {
            return true;
        }
        if (args.length == 0) {
            sender.sendMessage(Main.langFile.getMessage("wrong-command-usage") + String.valueOf(ChatColor.YELLOW) + " /iaitem <update> --player [player] --slot [slot|all] --item [item]");
            return true;
        }
        if (args[0].equalsIgnoreCase("reload-update-all")) {
            if (sender instanceof Player) {
                final Player player = (Player)sender;
                // The callback runs after the reload and updates every custom item in the sender's
                // own inventory, because the item filter passed is null.
                CompressionUtils.reloadAll(false, () -> {
                    PluginLogger.sendLocalized(player, "plugin-reloaded-successfull");
                    this.updateInventoryItems(sender, player, null);
                });
                return true;
            }
            return ItemCommand.rejectNonPlayer(sender);
        }
        // The sender is the default target and --player replaces it; console use without --player
        // reaches the error below.
        Player target = sender instanceof Player ? (Player)sender : null;
        SlotTarget slotTarget = SlotTarget.ALL;
        CustomItem customItem = null;
        Map<String, String> map = ItemCommand.parseOptions(args);
        if (map.containsKey("player")) {
            target = Bukkit.getPlayer(map.get("player"));
            if (target == null || !target.isOnline()) {
                sender.sendMessage(Main.langFile.getMessage("player-offline"));
                return true;
            }
        }
        if (target == null) {
            sender.sendMessage(String.valueOf(ChatColor.RED) + "You must specify a player or use the command ingame.");
            return true;
        }
        if (map.containsKey("slot")) {
            // The name is uppercased for the enum lookup, so "--slot off_hand" becomes OFF_HAND;
            // "all" in any case keeps ALL, and an unknown name gives null and an error.
            String slotName = map.get("slot").toUpperCase();
            if (!slotName.equalsIgnoreCase("all")) {
                slotTarget = (SlotTarget)EnumParser.parseEnumOrDefault(slotName, SlotTarget.class, null);
                if (slotTarget == null) {
                    sender.sendMessage(String.valueOf(ChatColor.RED) + "Invalid slot: " + slotName);
                    return true;
                }
            }
        }
        if (map.containsKey("item")) {
            String itemId = map.get("item");
            customItem = ItemRegistry.getInstance().getItemById(itemId);
            if (customItem == null) {
                sender.sendMessage(String.valueOf(ChatColor.RED) + "Unknown custom item: " + itemId);
                return true;
            }
        }
        // Read before branching so that both item-changing subcommands share the same confirmation
        // check.
        PendingCommand pending = (PendingCommand)this.sessionRollbacks.get(sender);
        if (args[0].equalsIgnoreCase("update")) {
            // A first "update" stores the pending entry with the caution text and stops; only a
            // later call that matches it and is within its timeout goes on to the update.
            if (pending == null || !pending.matches(alias, args) || !pending.isWithinTimeout(alias, args)) {
                PendingCommand.remember(this.sessionRollbacks, sender, alias, args, "This command has no automatic rollback. Use it with caution!");
                return true;
            }
            if (slotTarget.isSingle()) {
                EquipmentSlot equipmentSlot = slotTarget.toEquipmentSlot();
                // A single-slot target must map to an equipment slot; if it does not, the state is
                // treated as broken and an exception is thrown.
                if (equipmentSlot == null) {
                    throw new IllegalStateException("Invalid slot: " + String.valueOf(slotTarget));
                }
                ItemStack itemStack = target.getEquipment().getItem(equipmentSlot);
                CustomItem slotItem = ItemRegistry.getInstance().getCustomItem(itemStack);
                // A non-custom item, or one that differs from the --item filter, ends the command
                // silently, and the pending entry stays stored.
                if (slotItem == null) {
                    return true;
                }
                if (customItem != null && !slotItem.equals(customItem)) {
                    return true;
                }
                // A null result means no updated copy was produced, which is reported as no custom
                // item being found.
                ItemStack updated = ItemConfigSyncListener.createUpdatedItem(itemStack);
                if (updated != null) {
                    target.getEquipment().setItem(equipmentSlot, updated);
                    sender.sendMessage(String.valueOf(ChatColor.GREEN) + "Item in '" + String.valueOf(slotTarget) + "' of " + target.getName() + " updated.");
                } else {
                    sender.sendMessage(String.valueOf(ChatColor.RED) + "No custom item found in '" + String.valueOf(slotTarget) + "' of " + target.getName() + ".");
                }
            } else {
                this.updateInventoryItems(sender, target, customItem);
            }
            // Once the entry is dropped, the next identical call asks for confirmation again.
            this.sessionRollbacks.remove(sender);
        } else if (args[0].equalsIgnoreCase("set-itemstack-auto-update")) {
            // Lowercased before the pending check, so the stored and compared arguments hold the
            // subcommand in one case however it was typed.
            args[0] = args[0].toLowerCase();
            // Allows anything from the value alone up to the value plus three option pairs; for
            // example, "set-itemstack-auto-update true --player Bob --slot head --item ns:id" is 8
            // tokens.
            if (args.length < 2 || args.length > 8) {
                sender.sendMessage(Main.langFile.getMessage("wrong-command-usage") + String.valueOf(ChatColor.YELLOW) + " /iaitem set-itemstack-auto-update <true|false> --player [player] --slot [slot|all] --item [item]");
                return true;
            }
            String value = args[1].toLowerCase();
            if (pending == null || !pending.matches(alias, args) || !pending.isWithinTimeout(alias, args)) {
                PendingCommand.remember(this.sessionRollbacks, sender, alias, args, "This command has no automatic rollback. Use it with caution!");
                return true;
            }
            // Only "true", in any case, enables the override; any other value, such as "yes", sets
            // it to false.
            boolean autoUpdate = value.equalsIgnoreCase("true");
            if (slotTarget.isSingle()) {
                EquipmentSlot equipmentSlot = slotTarget.toEquipmentSlot();
                if (equipmentSlot == null) {
                    throw new IllegalStateException("Invalid slot: " + String.valueOf(slotTarget));
                }
                ItemStack itemStack = target.getEquipment().getItem(equipmentSlot);
                CustomItem slotItem = ItemRegistry.getInstance().getCustomItem(itemStack);
                if (slotItem == null) {
                    return true;
                }
                if (customItem != null && !slotItem.equals(customItem)) {
                    return true;
                }
                ItemConfigSyncListener.setOverrideAutoUpdate(itemStack, autoUpdate);
                // The same stack is written back to its slot after its flag changes, so the
                // equipment holds the modified stack.
                target.getEquipment().setItem(equipmentSlot, itemStack);
                sender.sendMessage(String.valueOf(ChatColor.GREEN) + "Item in '" + String.valueOf(slotTarget) + "' of " + target.getName() + " auto-update flag set to " + autoUpdate + ".");
            } else {
                int count = 0;
                // Scans the contents array by index so each changed stack is written back to the
                // same slot; empty slots are null and are skipped.
                @Nullable ItemStack @NotNull [] contents = target.getInventory().getContents();
                for (int j = 0; j < contents.length; ++j) {
                    CustomItem slotItem;
                    ItemStack itemStack = contents[j];
                    if (itemStack == null || (slotItem = ItemRegistry.getInstance().getCustomItem(itemStack)) == null || customItem != null && !slotItem.equals(customItem)) continue;
                    ItemConfigSyncListener.setOverrideAutoUpdate(itemStack, autoUpdate);
                    target.getInventory().setItem(j, itemStack);
                    ++count;
                }
                sender.sendMessage(String.valueOf(ChatColor.GREEN) + "Set auto-update flag to " + autoUpdate + " of " + count + " items in inventory of " + target.getName() + ".");
            }
            this.sessionRollbacks.remove(sender);
        } else {
            sender.sendMessage(Main.langFile.getMessage("wrong-command-usage") + String.valueOf(ChatColor.YELLOW) + " /iaitem <update> --player [player] --slot [slot|all] --item [item]");
        }
        return true;
    }

    /**
     * Replaces each inventory slot that holds a custom item, optionally only one given item, with
     * its updated copy and counts the replacements. Stacks for which no update is produced keep
     * their slot unchanged and are not counted.
     */
    void updateInventoryItems(@NotNull CommandSender commandSender, @NotNull Player player, @Nullable CustomItem customItem) {
        int count = 0;
        @Nullable ItemStack @NotNull [] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; ++i) {
            CustomItem slotItem;
            ItemStack updated;
            ItemStack itemStack = contents[i];
            if (itemStack == null || (slotItem = ItemRegistry.getInstance().getCustomItem(itemStack)) == null || customItem != null && !slotItem.equals(customItem) || (updated = ItemConfigSyncListener.createUpdatedItem(itemStack)) == null) continue;
            player.getInventory().setItem(i, updated);
            ++count;
        }
        commandSender.sendMessage(String.valueOf(ChatColor.GREEN) + "Updated " + count + " items in inventory of " + player.getName() + ".");
    }

    /**
     * With one argument, lists the subcommands; reload-update-all offers nothing further;
     * set-itemstack-auto-update offers true and false at any later position.
     */
    public List onTabComplete(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        if (args.length == 1) {
            return List.of("update", "reload-update-all", "set-itemstack-auto-update");
        }
        if (args[0].equalsIgnoreCase("reload-update-all")) {
            return List.of();
        }
        if (args[0].equalsIgnoreCase("set-itemstack-auto-update")) {
            return List.of("true", "false");
        }
        // When the previous token is an option flag, completes its value: slot names, player names
        // for the typed prefix, or item ids for that prefix.
        if (args.length >= 3 && args[args.length - 2].startsWith("--")) {
            String option = args[args.length - 2].substring(2);
            if (option.equalsIgnoreCase("slot")) {
                return List.of("main_hand", "off_hand", "head", "chest", "legs", "feet", "all");
            }
            if (option.equalsIgnoreCase("player")) {
                return CommandTabCompleter.playerNameCompletions(args[args.length - 1], false, commandSender);
            }
            if (option.equalsIgnoreCase("item")) {
                return ItemRegistry.getInstance().getItemIds(args[args.length - 1]);
            }
        }
        // Otherwise offers only the flags not used yet; for example, "update --player Bob " leaves
        // --slot and --item.
        Set<String> set = ItemCommand.parseOptions(args).keySet();
        ArrayList<String> arrayList = new TabCompletionOptions(this);
        for (String option : set) {
            arrayList.remove("--" + option);
        }
        return arrayList;
    }

    /**
     * Collects "--key value" pairs starting at index 1, so the subcommand is skipped. A trailing
     * flag maps to an empty string, and a repeated key keeps its last value. The token after a
     * flag is taken as its value even when it starts with "--".
     */
    private static Map<String, String> parseOptions(String[] args) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 1; i < args.length; ++i) {
            if (!args[i].startsWith("--")) continue;
            String key = args[i].substring(2);
            if (i + 1 < args.length) {
                hashMap.put(key, args[i + 1]);
                continue;
            }
            hashMap.put(key, "");
        }
        return hashMap;
    }

    /**
     * Warns through the plugin logger instead of messaging the sender, and returns true so the
     * command counts as handled.
     */
    public static boolean rejectNonPlayer(CommandSender commandSender) {
        PluginLogger.warnLocalized("command-ingame-only");
        return true;
    }
}
