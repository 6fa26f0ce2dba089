// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): the plug-in an add-on is for.
package net.sourcewriters.spigot.rwg.legacy.api.compatibility;

import org.bukkit.plugin.Plugin;

public interface IPluginPackage {
    Plugin getOwner();
}
