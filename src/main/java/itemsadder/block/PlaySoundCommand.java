/*
 * Plays a named sound to an online player at that player's own location, with optional volume and
 * pitch arguments.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlaySoundCommand
extends BaseCommand {
    public PlaySoundCommand() {
        Main.getPluginCommand("iaplaysound").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!this.checkPluginReady(commandSender, command)) {
            return true;
        }
        if (args.length < 2) {
            PluginLogger.sendPrefixed(commandSender, Main.langFile.getMessage("wrong-command-usage") + String.valueOf(ChatColor.YELLOW) + " /iaplaysound <sound> <player>. Example: /iaplaysound itemsadder:ambient.angelic ExamplePlayer 10 1");
            return true;
        }
        // The second argument is the player name; the first is the sound key, passed to playSound
        // as a raw string.
        Player player = Bukkit.getPlayer(args[1]);
        if (player == null) {
            PluginLogger.sendLocalized(commandSender, "player-offline");
            return true;
        }
        // Volume comes from the third argument with 10 as the default, and pitch from the fourth
        // with 1, so "/iaplaysound s Bob" plays at volume 10 and pitch 1.
        player.playSound(player.getLocation(), args[0], BaseCommand.getFloatArg(args, 2, 10.0f), BaseCommand.getFloatArg(args, 3, 1.0f));
        return true;
    }
}
