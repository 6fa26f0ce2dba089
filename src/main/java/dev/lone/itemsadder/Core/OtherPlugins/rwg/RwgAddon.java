/*
 * Registers with RealisticWorldGenerator as a compatibility addon under the namespace "ia".
 * Enabling it creates the placer, parser and block saver, handing each one the api and this addon.
 */
package dev.lone.itemsadder.Core.OtherPlugins.rwg;

import net.sourcewriters.spigot.rwg.legacy.api.RealisticWorldGenerator;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.CompatibilityAddon;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.ICompatibilityManager;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.IPluginPackage;

import org.bukkit.plugin.Plugin;

public final class RwgAddon extends CompatibilityAddon
{
    /**
     * Shared by the placer, parser and saver, so the block data they produce and read uses one
     * namespace.
     */
    public static final String NAMESPACE = "ia";

    public RwgAddon(ICompatibilityManager manager, Plugin plugin, IPluginPackage target)
    {
        super(manager, plugin, target);
    }

    @Override
    protected void onEnable(RealisticWorldGenerator api, IPluginPackage target)
    {
        // The instances are not stored here, and their base class constructors receive the api and
        // this addon.
        new RwgPlacer(api, this);
        new RwgParser(api, this);
        new RwgBlockSaver(api, this);
    }

    @Override
    protected void onDisable(RealisticWorldGenerator api, IPluginPackage target)
    {
    }
}
