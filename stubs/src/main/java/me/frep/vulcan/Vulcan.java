// Stand-in for the Vulcan anti-cheat's plug-in object (launcher: "Vulcan"). Console "vulcan flag <player>" fires a
// flag for the player, as a failed check does, and prints whether it was let through or ignored.
package me.frep.vulcan;

import me.frep.vulcan.api.event.VulcanFlagEvent;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Vulcan extends JavaPlugin {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = args.length == 2 && args[0].equals("flag") ? Bukkit.getPlayer(args[1]) : null;
        if (player == null) {
            sender.sendMessage("vulcan flag <player>");
            return true;
        }
        VulcanFlagEvent event = new VulcanFlagEvent(player);
        Bukkit.getPluginManager().callEvent(event);
        sender.sendMessage(event.isCancelled() ? "Flag ignored" : "Flagged " + player.getName());
        return true;
    }
}
