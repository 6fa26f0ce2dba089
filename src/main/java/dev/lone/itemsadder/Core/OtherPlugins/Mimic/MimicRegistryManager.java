/*
 * Registers an ItemsAdderItemsRegistryCreator with Mimic, using Mimic's own registry call when API
 * level 3 is available and otherwise the Bukkit services manager at normal priority.
 */
package dev.lone.itemsadder.Core.OtherPlugins.Mimic;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;

import ru.endlesscode.mimic.Mimic;
import ru.endlesscode.mimic.MimicApiLevel;
import ru.endlesscode.mimic.items.BukkitItemsRegistry;

public class MimicRegistryManager {
    public static void register(Plugin plugin) {
        if (MimicApiLevel.checkApiLevel(3)) {
            Mimic.getInstance().registerItemsRegistry(new ItemsAdderItemsRegistryCreator(), 3, plugin);
        }
        else {
            // Older path: the registry is published as a BukkitItemsRegistry service owned by the
            // given plugin.
            Bukkit.getServicesManager().register(BukkitItemsRegistry.class,
                    new ItemsAdderItemsRegistryCreator(),
                    plugin, ServicePriority.Normal);
        }
    }
}
