// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): makes and keeps the compatibility add-ons.
package net.sourcewriters.spigot.rwg.legacy.api.compatibility;

import org.bukkit.plugin.Plugin;

import java.util.Collection;

public interface ICompatibilityManager {
    boolean register(Plugin plugin, Class<? extends CompatibilityAddon> type, String name)
            throws AddonInitializationException;

    Collection<CompatibilityAddon> getAddons();
}
