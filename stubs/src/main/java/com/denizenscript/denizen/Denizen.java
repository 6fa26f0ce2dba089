// Stand-in for Denizen's plug-in object (launcher: "Denizen"). Console "ex <command> <args...>" runs a
// registered script command; "ex narrate <player[name].item_in_hand.TAG>" or "<location[x,y,z,world].TAG>"
// reads a registered tag; "ex adjust <player[name].item_in_hand> MECHANISM:VALUE" applies a mechanism.
package com.denizenscript.denizen;

import com.denizenscript.denizen.objects.ItemTag;
import com.denizenscript.denizen.objects.LocationTag;
import com.denizenscript.denizencore.DenizenCore;
import com.denizenscript.denizencore.exceptions.InvalidArgumentsException;
import com.denizenscript.denizencore.objects.ObjectTag;
import com.denizenscript.denizencore.objects.core.ElementTag;
import com.denizenscript.denizencore.scripts.ScriptEntry;
import com.denizenscript.denizencore.scripts.commands.AbstractCommand;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Denizen extends JavaPlugin {
    private static final Pattern TAG = Pattern.compile("<(player|location)\\[([^\\]]+)\\](\\.item_in_hand)?(?:\\.([a-z_]+))?>");

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage("ex <command> <args...>");
            return true;
        }
        String rest = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        Matcher tag = TAG.matcher(rest);
        if (args[0].equalsIgnoreCase("narrate") && tag.find()) {
            ObjectTag value;
            if (tag.group(1).equals("player")) {
                Player player = Bukkit.getPlayer(tag.group(2));
                value = ItemTag.tagProcessor.getTag(tag.group(4), new ItemTag(player.getInventory().getItemInMainHand()));
            } else {
                value = LocationTag.tagProcessor.getTag(tag.group(4), LocationTag.valueOf(tag.group(2)));
            }
            sender.sendMessage(String.valueOf(value));
            return true;
        }
        if (args[0].equalsIgnoreCase("adjust") && tag.find() && args.length > 2) {
            Player player = Bukkit.getPlayer(tag.group(2));
            String[] mechanism = args[args.length - 1].split(":", 2);
            ItemTag item = new ItemTag(player.getInventory().getItemInMainHand());
            ItemTag.tagProcessor.applyMechanism(mechanism[0], item, new ElementTag(mechanism[1]));
            player.getInventory().setItemInMainHand(item.getItemStack());
            return true;
        }
        AbstractCommand scriptCommand = DenizenCore.commandRegistry.get(args[0]);
        if (scriptCommand == null) {
            sender.sendMessage("Unknown command " + args[0]);
            return true;
        }
        ScriptEntry entry = new ScriptEntry(Arrays.asList(args).subList(1, args.length));
        try {
            scriptCommand.parseArgs(entry);
            scriptCommand.execute(entry);
        } catch (InvalidArgumentsException | RuntimeException e) {
            sender.sendMessage("Error: " + e.getMessage());
        }
        return true;
    }
}
