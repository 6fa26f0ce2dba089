// Stand-in for RealisticWorldGenerator's plug-in object (launcher: "Realistic_World", version 4.30 or later).
// Console "rwg place <namespace:id> <x> <y> <z> <world>" reads the block through the add-ons' parsers and places
// it with their placers, as the generator does; "rwg save <x> <y> <z> <world>" asks their loaders what it is.
package net.sourcewriters.spigot.rwg;

import com.syntaxphoenix.syntaxapi.nbt.NbtCompound;
import com.syntaxphoenix.syntaxapi.random.RandomNumberGenerator;
import net.sourcewriters.spigot.rwg.legacy.api.RealisticWorldGenerator;
import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockData;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.CompatibilityAddon;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.CompatibilityBlockLoader;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.CompatibilityBlockParser;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.CompatibilityBlockPlacer;
import net.sourcewriters.spigot.rwg.legacy.api.version.util.MinecraftVersion;
import net.sourcewriters.spigot.rwg.legacy.api.version.util.ServerVersion;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class RealisticWorld extends JavaPlugin {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        RealisticWorldGenerator api = RealisticWorldGenerator.get();
        int at = args.length == 6 ? 2 : 1;
        if (args.length < 5) {
            sender.sendMessage("rwg place <namespace:id> <x> <y> <z> <world> | rwg save <x> <y> <z> <world>");
            return true;
        }
        Location location = new Location(Bukkit.getWorld(args[at + 3]), Integer.parseInt(args[at]),
                Integer.parseInt(args[at + 1]), Integer.parseInt(args[at + 2]));
        Block block = location.getBlock();
        for (CompatibilityAddon addon : api.getCompatibilityManager().getAddons()) {
            if (args[0].equals("place")) {
                String[] id = args[1].split(":", 2);
                NbtCompound compound = new NbtCompound();
                compound.set("id", id[1]);
                for (CompatibilityBlockParser parser : addon.getParsers()) {
                    IBlockData data = parser.getNamespace().equals(id[0]) ? parser.parse(api.getBlockAccess(), compound) : null;
                    for (CompatibilityBlockPlacer placer : addon.getPlacers()) {
                        if (data != null && placer.getNamespace().equals(data.getNamespace())) {
                            sender.sendMessage("Placed: " + placer.placeBlock(location, block, data, new RandomNumberGenerator(),
                                    new MinecraftVersion(Bukkit.getServer().getVersion()), new ServerVersion(Bukkit.getServer().getName())));
                        }
                    }
                }
            } else {
                for (CompatibilityBlockLoader loader : addon.getLoaders()) {
                    sender.sendMessage("Saved as: " + loader.load(api.getBlockAccess(), block.getState(), block.getBlockData()));
                }
            }
        }
        return true;
    }
}
