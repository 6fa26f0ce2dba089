// Stand-in for the Mimic plug-in (launcher: "Mimic"); its API (mimic-bukkit-api) is served and used as it is. The
// plug-in's part: the Mimic service that the API's Mimic.getInstance() finds in the services manager, keeping the
// items registries registered with it by their ids. Console "mimic give <player> <registry>:<item id> [amount]" asks
// a registry for an item by id, as another plug-in does, and gives it to the player.
package ru.endlesscode.mimic;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import ru.endlesscode.mimic.classes.BukkitClassSystem;
import ru.endlesscode.mimic.inventory.BukkitPlayerInventory;
import ru.endlesscode.mimic.items.BukkitItemsRegistry;
import ru.endlesscode.mimic.level.BukkitLevelSystem;

public class MimicPlugin extends JavaPlugin implements Mimic {
    private final Map<String, BukkitItemsRegistry> itemsRegistries = new LinkedHashMap<>();

    @Override
    public void onLoad() {
        Bukkit.getServicesManager().register(Mimic.class, this, this, ServicePriority.Normal);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = args.length >= 3 && args[0].equals("give") ? Bukkit.getPlayer(args[1]) : null;
        String[] id = args.length >= 3 ? args[2].split(":", 2) : new String[0];
        BukkitItemsRegistry registry = player != null && id.length == 2 ? Mimic.getInstance().getAllItemsRegistries().get(id[0]) : null;
        if (registry == null) {
            sender.sendMessage("mimic give <player> <registry>:<item id> [amount]; registries: " + itemsRegistries.keySet());
            return true;
        }
        ItemStack item = registry.getItem(id[1], args.length > 3 ? Integer.parseInt(args[3]) : 1);
        if (item != null) player.getInventory().addItem(item);
        sender.sendMessage("Mimic item: " + item);
        return true;
    }

    @Override
    public BukkitItemsRegistry registerItemsRegistry(BukkitItemsRegistry registry, int apiLevel, Plugin plugin, ServicePriority priority) {
        itemsRegistries.put(registry.getId(), registry);
        return registry;
    }

    @Override
    public BukkitItemsRegistry getItemsRegistry() {
        return null;
    }

    @Override
    public Map<String, BukkitItemsRegistry> getAllItemsRegistries() {
        return itemsRegistries;
    }

    @Override
    public BukkitClassSystem.Provider registerClassSystem(BukkitClassSystem.Provider provider, int apiLevel, Plugin plugin, ServicePriority priority) {
        return provider;
    }

    @Override
    public BukkitClassSystem getClassSystem(Player player) {
        return null;
    }

    @Override
    public BukkitClassSystem.Provider getClassSystemProvider() {
        return null;
    }

    @Override
    public Map<String, BukkitClassSystem.Provider> getAllClassSystemProviders() {
        return Map.of();
    }

    @Override
    public BukkitPlayerInventory.Provider registerPlayerInventoryProvider(BukkitPlayerInventory.Provider provider, int apiLevel, Plugin plugin, ServicePriority priority) {
        return provider;
    }

    @Override
    public BukkitPlayerInventory.Provider getPlayerInventoryProvider() {
        return null;
    }

    @Override
    public Map<String, BukkitPlayerInventory.Provider> getAllPlayerInventoryProviders() {
        return Map.of();
    }

    @Override
    public BukkitLevelSystem.Provider registerLevelSystem(BukkitLevelSystem.Provider provider, int apiLevel, Plugin plugin, ServicePriority priority) {
        return provider;
    }

    @Override
    public BukkitLevelSystem getLevelSystem(Player player) {
        return null;
    }

    @Override
    public BukkitLevelSystem.Provider getLevelSystemProvider() {
        return null;
    }

    @Override
    public Map<String, BukkitLevelSystem.Provider> getAllLevelSystemProviders() {
        return Map.of();
    }
}
