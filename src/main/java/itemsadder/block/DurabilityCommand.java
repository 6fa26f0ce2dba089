/*
 * Sets the remaining durability of the item in a player's main hand, for players with
 * ia.admin.iadurability. Custom items go through CustomItem.setDurability, while other damageable
 * items use ItemUtils.setRemainingDurability.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permissible;
import org.jetbrains.annotations.NotNull;

public class DurabilityCommand extends BaseCommand {
    public DurabilityCommand() {
        Main.getPluginCommand("iadurability").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender commandSender, @NotNull final Command command,
                             @NotNull final String s, @NotNull final String[] args) {
        if (!this.checkPluginReady(commandSender, command)) {
            return true;
        }
        // Console senders are refused, and the localized in-game-only text is emitted through
        // PluginLogger.warnLocalized.
        if (!(commandSender instanceof Player)) {
            PluginLogger.warnLocalized("command-ingame-only");
            return true;
        }
        final Player p = (Player)commandSender;
        // The permission is checked before any argument parsing, so without it this method shows
        // nothing, not even the usage.
        if (!PermissionChecks.checkPermissionQuiet((Permissible) p, "ia.admin.iadurability")) {
            return true;
        }
        if (!hasNonEmptyArgs(1, args)) {
            PluginLogger.sendPrefixed(p, Main.langFile.getString("wrong-command-usage"));
            PluginLogger.sendPrefixed(p, PathUtils.colorize("&e/iadurability &b<amount>"));
            PluginLogger.sendPrefixed(p, PathUtils.colorize("&6Example: &e/iadurability &b300"));
            return true;
        }
        final ItemStack handItem = p.getInventory().getItemInMainHand();
        // Damageability is checked before the amount is parsed, so an undamageable hand item gets
        // "cannot-set-durability" even when the amount is also invalid.
        if (!ItemUtils.isDamageable(handItem)) {
            PluginLogger.sendPrefixed(commandSender, Main.langFile.getString("cannot-set-durability"));
            return true;
        }
        final int amount;
        try {
            // Integer.parseInt accepts a leading sign, so a value such as "-5" passes here.
            // Non-numeric text, or a number outside the int range such as "3000000000", shows the
            // usage again.
            amount = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            PluginLogger.sendPrefixed(p, Main.langFile.getString("wrong-command-usage"));
            PluginLogger.sendPrefixed(p, PathUtils.colorize("&e/iadurability &b<amount>"));
            PluginLogger.sendPrefixed(p, PathUtils.colorize("&6Example: &e/iadurability &b300"));
            return true;
        }
        // Both branches send the same success message; the only difference is which durability
        // writer is used, chosen by whether the hand item is a custom item.
        if (!CustomItem.isCustomItem(handItem)) {
            ItemUtils.setRemainingDurability(handItem, amount);
            PluginLogger.sendPrefixed(commandSender, Main.langFile.getString("set-durability-successfully"));
        } else {
            CustomItem.setDurability(handItem, amount);
            PluginLogger.sendPrefixed(commandSender, Main.langFile.getString("set-durability-successfully"));
        }
        return true;
    }
}
