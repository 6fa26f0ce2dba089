// Stand-in for WorldGuard's plug-in object: the launcher registers it as "WorldGuard". Console
// "rg define <id> <world> <x1> <y1> <z1> <x2> <y2> <z2>" adds a cuboid region; "rg flag <id> <flag> allow|deny" sets a flag.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
    private static WorldGuardPlugin instance;

    public WorldGuardPlugin() {
        instance = this;
    }

    public static WorldGuardPlugin inst() {
        return instance;
    }

    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer(player);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 9 && args[0].equals("define")) {
            double[] at = new double[6];
            for (int i = 0; i < 6; i++) {
                at[i] = Double.parseDouble(args[3 + i]);
            }
            WorldGuard.getInstance().getPlatform().getRegionContainer().addRegion(args[1], args[2],
                    new double[]{Math.min(at[0], at[3]), Math.min(at[1], at[4]), Math.min(at[2], at[5])},
                    new double[]{Math.max(at[0], at[3]), Math.max(at[1], at[4]), Math.max(at[2], at[5])});
            sender.sendMessage("Region " + args[1] + " defined");
        } else if (args.length == 4 && args[0].equals("flag")) {
            ProtectedRegion region = WorldGuard.getInstance().getPlatform().getRegionContainer().getRegion(args[1]);
            if (region == null || !(WorldGuard.getInstance().getFlagRegistry().get(args[2]) instanceof StateFlag flag)) {
                sender.sendMessage("No region " + args[1] + " or state flag " + args[2]);
                return true;
            }
            region.setFlag(flag, StateFlag.State.valueOf(args[3].toUpperCase()));
            sender.sendMessage("Flag " + args[2] + " of " + args[1] + " set to " + args[3]);
        } else {
            sender.sendMessage("rg define <id> <world> <x1> <y1> <z1> <x2> <y2> <z2> | rg flag <id> <flag> allow|deny");
        }
        return true;
    }
}
