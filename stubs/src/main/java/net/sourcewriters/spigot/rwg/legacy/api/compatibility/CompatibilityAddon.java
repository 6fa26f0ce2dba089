// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): an add-on with its block placers,
// parsers and loaders (they add themselves when made).
package net.sourcewriters.spigot.rwg.legacy.api.compatibility;

import net.sourcewriters.spigot.rwg.legacy.api.RealisticWorldGenerator;
import org.bukkit.plugin.Plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CompatibilityAddon {
    private final ICompatibilityManager manager;
    private final Plugin plugin;
    private final IPluginPackage target;
    final List<CompatibilityBlockPlacer> placers = new CopyOnWriteArrayList<>();
    final List<CompatibilityBlockParser> parsers = new CopyOnWriteArrayList<>();
    final List<CompatibilityBlockLoader> loaders = new CopyOnWriteArrayList<>();

    public CompatibilityAddon(ICompatibilityManager manager, Plugin plugin, IPluginPackage target) {
        this.manager = manager;
        this.plugin = plugin;
        this.target = target;
    }

    protected abstract void onEnable(RealisticWorldGenerator api, IPluginPackage target);

    protected abstract void onDisable(RealisticWorldGenerator api, IPluginPackage target);

    public final void enable(RealisticWorldGenerator api) {
        onEnable(api, target);
    }

    public final void disable(RealisticWorldGenerator api) {
        onDisable(api, target);
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public List<CompatibilityBlockPlacer> getPlacers() {
        return placers;
    }

    public List<CompatibilityBlockParser> getParsers() {
        return parsers;
    }

    public List<CompatibilityBlockLoader> getLoaders() {
        return loaders;
    }
}
