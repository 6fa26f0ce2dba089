// Stand-in for CustomCrafting (me.wolfyscript.customcrafting) and its plug-in object (launcher: "CustomCrafting").
// Console "customcrafting anvil|craft <player> <recipe>": one of its anvil or crafting recipes is prepared for the player,
// as when the player's anvil or crafting grid matches it.
package me.wolfyscript.customcrafting;

import me.wolfyscript.customcrafting.listeners.cooking.CookingManager;
import me.wolfyscript.customcrafting.listeners.AnvilListener;
import me.wolfyscript.customcrafting.utils.CraftManager;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CustomCrafting extends JavaPlugin {
    private static CustomCrafting instance;

    private final CraftManager craftManager = new CraftManager();
    private final CookingManager cookingManager = new CookingManager();

    public CustomCrafting() {
        instance = this;
    }

    public static CustomCrafting inst() {
        return instance;
    }

    public CraftManager getCraftManager() {
        return craftManager;
    }

    public CookingManager getCookingManager() {
        return cookingManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        boolean craft = args.length == 3 && args[0].equals("craft");
        Player player = args.length == 3 && (craft || args[0].equals("anvil")) ? Bukkit.getPlayer(args[1]) : null;
        if (player == null) {
            sender.sendMessage("customcrafting anvil|craft <player> <recipe>");
            return true;
        }
        if (craft)
            craftManager.add(player.getUniqueId());
        else
            AnvilListener.prepare(player.getUniqueId(), args[2]);
        sender.sendMessage((craft ? "Crafting" : "Anvil") + " recipe " + args[2] + " prepared for " + player.getName());
        return true;
    }
}
