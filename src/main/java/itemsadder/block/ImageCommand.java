/*
 * With no arguments, opens the font-image book for a permitted in-game player; with arguments,
 * makes that player send the joined arguments as chat with color codes stripped.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ImageCommand
extends BaseCommand {
    public ImageCommand() {
        Main.getPluginCommand("iaimage").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!this.checkPluginReady(commandSender, command)) {
            return true;
        }
        if (!(commandSender instanceof Player)) {
            PluginLogger.warnLocalized("command-ingame-only");
            return true;
        }
        Player player = (Player)commandSender;
        if (!PermissionChecks.checkPermissionQuiet(player, "ia.user.image.gui")) {
            return true;
        }
        if (args.length == 0) {
            ItemRegistry.getInstance().fontImageBook.openBook(player);
        } else {
            // Arguments are joined with single spaces, so "/iaimage a b" chats "a b"; any color
            // codes in that text are removed before it is sent.
            player.chat(ChatColor.stripColor(String.join(" ", args)));
        }
        return true;
    }
}
