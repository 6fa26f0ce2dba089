/*
 * Lazily created singleton that hooks this plugin into RealisticWorldGenerator. The enable method
 * requires the RWG plugin to be installed at version 4.30 or newer. It then fetches the RWG api
 * and registers RwgAddon under this plugin's name. getApi returns null until enable has fetched
 * the api.
 */
package dev.lone.itemsadder.Core.OtherPlugins.rwg;

import dev.lone.itemsadder.Main;

import itemsadder.block.PluginLogger;

import net.sourcewriters.spigot.rwg.legacy.api.RealisticWorldGenerator;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.AddonInitializationException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

public final class RwgCompat
{
    private final Main plugin;
    private RealisticWorldGenerator api;

    public RwgCompat()
    {
        this.plugin = Main.getInstance();
    }

    private static RwgCompat instance;

    public static RwgCompat inst()
    {
        if (instance == null)
        {
            instance = new RwgCompat();
        }
        return instance;
    }


    public boolean enable()
    {
        Plugin rwgPlugin = Bukkit.getPluginManager().getPlugin("Realistic_World");
        if (rwgPlugin == null)
        {
            return false;
        }
        // The limit of three splits keeps any suffix out of major and minor, so "4.31.2" gives
        // major 4 and minor 31. Fewer than two parts means the version cannot be checked.
        String[] versionData = rwgPlugin.getDescription().getVersion().split("\\.", 3);
        if (versionData.length < 2)
        {
            return false;
        }
        try
        {
            int major = Integer.parseInt(versionData[0]);
            int minor = Integer.parseInt(versionData[1]);
            // Rejects anything below 4.30. For example, 3.99 fails on major and 4.29 fails on
            // minor, while 4.30 and 5.0 pass.
            if (major < 4 || (major == 4 && minor < 30))
            {
                return false;
            }
        }
        catch (NumberFormatException e)
        {
            // A non-numeric major or minor counts as unsupported.
            return false;
        }
        try
        {
            api = RealisticWorldGenerator.get();
            // The message is logged before registration, so it appears even when register returns
            // false. The result of register becomes the result of enable.
            PluginLogger.log(ChatColor.AQUA + "Enabled RealisticWorldGenerator compatibility.");
            return api.getCompatibilityManager().register(plugin, RwgAddon.class, plugin.getName());
        }
        catch (AddonInitializationException e)
        {
            plugin.getLogger().warning("Failed to install RealisticWorldGenerator addon");
            e.printStackTrace();
            return false;
        }
    }

    public RealisticWorldGenerator getApi()
    {
        return api;
    }
}
