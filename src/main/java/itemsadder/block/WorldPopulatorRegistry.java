/*
 * Rebuilds the custom world-generation setup. reload tears down the old listener and populators,
 * registers a new WorldEventHandler and loads ore, tree, surface and cave features from each item
 * config. It then runs generate on every populator in the four lists. unregisterAll can also be
 * called alone to remove everything.
 */
package itemsadder.block;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.event.Listener;

public class WorldPopulatorRegistry implements Listener {

    static WorldEventHandler listener;

    public static void reload() {
        // Runs first so the previous listener is unregistered and the four lists are empty before
        // the configs fill them again.
        unregisterAll();
        listener = new WorldEventHandler();
        for (ConfigFile cf : ItemRegistry.getInstance().getItemValues()) {
            OreVeinPopulator.loadFromConfig(cf);
            TreePopulator.loadTrees(cf);
            SurfaceDecoratorPopulator.loadSurfaceDecorators(cf);
            CaveDecoratorPopulator.loadCaveDecorators(cf);
        }
        initAll(BlockWorldPopulator.worldPopulators);
        initAll(WorldTreePopulator.treeList);
        initAll(SurfaceWorldPopulator.worldPopulators);
        initAll(CaveWorldPopulator.worldPopulators);
    }

    public static void unregisterAll() {
        if (listener != null) {
            EventRegistrar.unregister(listener);
        }
        for (World world : Bukkit.getWorlds()) {
            // Removes every WorldFeaturePopulator from each loaded world, not only the ones held
            // in the lists below.
            world.getPopulators().removeIf(natural -> natural instanceof WorldFeaturePopulator);
        }
        removeAll(BlockWorldPopulator.worldPopulators);
        removeAll(WorldTreePopulator.treeList);
        removeAll(SurfaceWorldPopulator.worldPopulators);
        removeAll(CaveWorldPopulator.worldPopulators);
    }

    static void removeAll(List<? extends WorldFeaturePopulator> feature) {
        // removeIf is used for its side effect: each populator's features are cleared before it is
        // taken out, and the predicate always answers true so the list ends empty.
        feature.removeIf(f -> {
            f.clearFeatures();
            return true;
        });
    }

    static void initAll(List<? extends WorldFeaturePopulator> populators) {
        populators.forEach(WorldFeaturePopulator::generate);
    }

    static void populateAll(World world, Map<String, ? extends GenerationFeature> features) {
        // Calls populate on each feature value for the given world; the keys are ignored.
        features.forEach((k, v) -> v.populate(world));
    }

    static void unregisterWorld(World world, List<? extends WorldFeaturePopulator> populators) {
        // Strips every WorldFeaturePopulator from this world, then keeps only list entries that
        // belong to other worlds.
        world.getPopulators().removeIf(natural -> natural instanceof WorldFeaturePopulator);
        populators.removeIf(populator -> {
            if (!world.equals(populator.getWorld())) {
                return false;
            }

            populator.clearFeatures();
            return true;
        });
    }
}
