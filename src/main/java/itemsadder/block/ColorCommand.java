/*
 * Sets the color of the item in a player's main hand from a color argument, either for the sender
 * or, with an admin permission, for a named online player. onCommand picks the target from the
 * argument count and parses the color. Potion and leather-armor meta are colored directly; any
 * other item is handed to the shared item adapter.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.jetbrains.annotations.NotNull;

public class ColorCommand extends BaseCommand {
    /**
     * Registering as executor in the constructor means creating one instance is enough to wire up
     * /iacolor.
     */
    public ColorCommand() {
        Main.getPluginCommand("iacolor").setExecutor(this);
    }
    
    @Override
    public boolean onCommand(@NotNull final CommandSender commandSender, @NotNull final Command command, @NotNull final String s, @NotNull final String[] args) {
        if (!this.checkPluginReady(commandSender, command)) {
            return true;
        }
        Player player;
        // One argument colors the sender's own hand and two arguments target a named player; any
        // other count prints usage. For example, "/iacolor #32a852 PlayerOne" has two arguments.
        if (args.length == 1) {
            if (!(commandSender instanceof Player)) {
                return IaCommand.rejectConsoleSender(commandSender);
            }
            player = (Player)commandSender;
        }
        else if (args.length == 2) {
            // Targeting another player needs ia.admin.iacolor.others; when that check fails the
            // command ends here, and this method sends no message of its own.
            if (!PermissionChecks.checkPermissionQuiet(commandSender, "ia.admin.iacolor.others")) {
                return true;
            }
            player = Bukkit.getPlayer(args[1]);
            if (player == null) {
                PluginLogger.sendLocalized(commandSender, "player-offline");
                return true;
            }
        }
        else {
            PluginLogger.sendPrefixed(commandSender, Main.langFile.getString("wrong-command-usage") + ChatColor.YELLOW + " /iacolor <color> [player]. Example: /iacolor #32a852 PlayerOne");
            return true;
        }
        final Integer hexColor = ColorParser.parseColor(args[0]);
        // A null result means the argument could not be parsed, and the raw text is echoed back in
        // the "invalid-hex-color" message.
        if (hexColor == null) {
            PluginLogger.sendLocalizedWith(commandSender, "invalid-hex-color", msg -> msg
                    .replace("{color}", args[0]));
            return true;
        }
        final Color bukkitColor = Color.fromRGB((int)hexColor);
        final ItemStack handItem = player.getInventory().getItemInMainHand();
        // An empty hand has no meta to color; nothing is reported in that case.
        if (handItem.getType() == Material.AIR)
            return true;
        final ItemMeta meta = handItem.getItemMeta();
        // The meta is written back into the stack only at setItemMeta below. The adapter branch
        // returns early, so it skips both that write-back and the "colored-successfully" message.
        if (meta instanceof PotionMeta) {
            ((PotionMeta)meta).setColor(bukkitColor);
        }
        else if (meta instanceof LeatherArmorMeta) {
            ((LeatherArmorMeta)meta).setColor(bukkitColor);
        }
        else {
            ItemAdapterHolder.getAdapter().setColor(handItem, bukkitColor);
            return true;
        }
        handItem.setItemMeta(meta);
        PluginLogger.sendLocalized(commandSender, "colored-successfully");
        return true;
    }
}
