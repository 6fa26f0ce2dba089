// Stand-in for ViaVersion's plug-in object (launcher: "ViaVersion"). Console "via protocol <player> <protocol>" sets
// the protocol version the player connects with (before or after joining), as a client of another game version has.
package com.viaversion.viaversion;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.viaversion.viaversion.api.Via;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class ViaVersionPlugin extends JavaPlugin {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 3 || !args[0].equals("protocol")) {
            sender.sendMessage("via protocol <player> <protocol>");
            return true;
        }
        // the game's offline-mode id of a player name
        UUID player = UUID.nameUUIDFromBytes(("OfflinePlayer:" + args[1]).getBytes(StandardCharsets.UTF_8));
        Via.getAPI().setPlayerVersion(player, Integer.parseInt(args[2]));
        sender.sendMessage(args[1] + " connects with protocol " + args[2]);
        return true;
    }
}
