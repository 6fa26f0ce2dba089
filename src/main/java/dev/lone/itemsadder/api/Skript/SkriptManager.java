/*
 * Registers the plugin as a Skript addon, loads the syntax classes in the implementation package's
 * expressions subpackage, and logs the outcome. The addon is kept in a static field that
 * getAddonInstance returns, and it stays null until init succeeds.
 */
package dev.lone.itemsadder.api.Skript;

import ch.njol.skript.Skript;
import ch.njol.skript.SkriptAddon;

import itemsadder.block.PluginLogger;

import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class SkriptManager {
    private static SkriptAddon addon;
    public void init(JavaPlugin plugin) {
        try {

            addon = Skript.registerAddon(plugin);

            // load all skript elements
            try {
                // An IOException here is only printed, so the success message below is still
                // logged.
                addon.loadClasses("dev.lone.itemsadder.api.Skript.implementation", "expressions");
            } catch (IOException e) {
                e.printStackTrace();
            }

            PluginLogger.log(ChatColor.AQUA + "Registered Skript API");

        } catch (Exception e) {
            PluginLogger.log(ChatColor.YELLOW + e.getMessage());
        }

    }
    public SkriptAddon getAddonInstance() {
        return addon;
    }
}
