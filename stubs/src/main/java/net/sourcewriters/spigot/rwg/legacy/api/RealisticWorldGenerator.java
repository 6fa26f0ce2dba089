// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): the API entry, with its compatibility manager.
package net.sourcewriters.spigot.rwg.legacy.api;

import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockAccess;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.AddonInitializationException;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.CompatibilityAddon;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.ICompatibilityManager;
import net.sourcewriters.spigot.rwg.legacy.api.compatibility.IPluginPackage;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RealisticWorldGenerator {
    private static final RealisticWorldGenerator INSTANCE = new RealisticWorldGenerator();

    private final IBlockAccess blockAccess = new IBlockAccess() {
    };
    private final ICompatibilityManager compatibilityManager = new ICompatibilityManager() {
        private final List<CompatibilityAddon> addons = new CopyOnWriteArrayList<>();

        @Override
        public boolean register(Plugin plugin, Class<? extends CompatibilityAddon> type, String name)
                throws AddonInitializationException {
            Plugin generator = Bukkit.getPluginManager().getPlugin("Realistic_World");
            IPluginPackage target = () -> generator;
            try {
                CompatibilityAddon addon = type.getConstructor(ICompatibilityManager.class, Plugin.class, IPluginPackage.class)
                        .newInstance(this, plugin, target);
                addon.enable(INSTANCE);
                addons.add(addon);
                return true;
            } catch (ReflectiveOperationException e) {
                throw new AddonInitializationException("Can't make add-on " + name, e);
            }
        }

        @Override
        public Collection<CompatibilityAddon> getAddons() {
            return addons;
        }
    };

    private RealisticWorldGenerator() {
    }

    public static RealisticWorldGenerator get() {
        return INSTANCE;
    }

    public ICompatibilityManager getCompatibilityManager() {
        return compatibilityManager;
    }

    public IBlockAccess getBlockAccess() {
        return blockAccess;
    }
}
