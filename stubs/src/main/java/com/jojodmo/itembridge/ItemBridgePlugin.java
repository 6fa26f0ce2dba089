// Stand-in for ItemBridge's plug-in object (launcher: "ItemBridge"). Console "itembridge give <player> <prefix:key>".
package com.jojodmo.itembridge;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ItemBridgePlugin extends JavaPlugin {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = args.length == 3 ? Bukkit.getPlayer(args[1]) : null;
        if (player == null || !args[0].equals("give")) {
            sender.sendMessage("itembridge give <player> <prefix:key>");
            return true;
        }
        ItemStack item = ItemBridge.getItemStack(args[2]);
        if (item != null) {
            player.getInventory().addItem(item);
        }
        sender.sendMessage("Item: " + item);
        return true;
    }
}
