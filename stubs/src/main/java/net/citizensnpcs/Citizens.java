// Stand-in for Citizens' plug-in object (launcher: "Citizens"). Console "npc create <type> <name> <player>"
// spawns an NPC at the player and selects it for the console; "npc select <id>" selects one.
package net.citizensnpcs;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Citizens extends JavaPlugin {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 4 && args[0].equals("create")) {
            Player player = Bukkit.getPlayer(args[3]);
            NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.valueOf(args[1].toUpperCase()), args[2]);
            npc.spawn(player.getLocation());
            CitizensAPI.getDefaultNPCSelector().select(sender, npc);
            sender.sendMessage("Created NPC " + npc.getId());
        } else if (args.length == 2 && args[0].equals("select")) {
            NPC npc = CitizensAPI.getNPCRegistry().getById(Integer.parseInt(args[1]));
            CitizensAPI.getDefaultNPCSelector().select(sender, npc);
            sender.sendMessage(npc == null ? "No such NPC" : "Selected NPC " + npc.getId());
        } else {
            sender.sendMessage("npc create <type> <name> <player> | npc select <id>");
        }
        return true;
    }
}
