/*
 * Base for a per-world Bukkit block populator that collects generation features of one kind and
 * logs each addition when that kind's debug flag is on. Subclasses supply a type name, which
 * getConfigSection maps to a config section name, and implement generate. The world is held
 * through a weak reference, and the Y range is fixed from the world at construction.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.generator.BlockPopulator;
import org.jetbrains.annotations.Nullable;

public abstract class WorldFeaturePopulator<T extends GenerationFeature> extends BlockPopulator {
    public final WeakReference<World> world;
    public final List<T> features = new ArrayList();
    final int minY;
    final int maxY;

    public WorldFeaturePopulator(World world) {
        this.world = new WeakReference(world);
        // maxY is the highest usable Y, one below getMaxHeight, so a height of 320 gives 319. minY
        // is the world minimum, taken as is.
        this.maxY = world.getMaxHeight() - 1;
        this.minY = world.getMinHeight();
    }

    public void addFeature(T feature) {
        this.features.add(feature);
        // The flag key is built from the section; for example block_populator reads
        // debug.blocks-populators.log-loading.
        if (Main.configFile.getBoolean("debug." + this.getConfigSection() + ".log-loading")) {
            World worldRef = this.world.get();
            // Skips the log when the world has already been collected.
            if (worldRef != null) {
                PluginLogger.log("[" + this.getType() + "] '" + feature.name + "' registered in world '" + worldRef.getName() + "'. File: " + feature.file);
            }
        }

    }

    public String getConfigSection() {
        String configSection;
        switch (this.getType()) {
            case "block_populator":
                configSection = "blocks-populators";
                break;
            case "surface_decorator":
                configSection = "surface-decorators";
                break;
            case "tree_populator":
                configSection = "trees-populators";
                break;
            case "cave_decorator":
                configSection = "cave-decorators";
                break;
            default:
                // An unknown type is logged on every call and mapped to "unknown", so its debug
                // key becomes debug.unknown.log-loading.
                PluginLogger.error("Unknown type name: " + this.getType());
                configSection = "unknown";
        }

        return configSection;
    }

    protected abstract String getType();

    @Nullable
    public World getWorld() {
        return this.world == null ? null : this.world.get();
    }

    public abstract void generate();

    public void clearFeatures() {
        this.features.clear();
    }
}
