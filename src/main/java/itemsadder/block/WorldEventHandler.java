/*
 * Bukkit listener that keeps the custom world-generation features in step with worlds. A loaded
 * world gets every ore, tree, surface and cave feature applied, and an unloaded world has its
 * populators and cave entry dropped. Each newly populated chunk of a world with cave features is
 * decorated.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkPopulateEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;

public class WorldEventHandler implements Listener {

    /**
     * Registers itself with the plugin as soon as it is built, so WorldPopulatorRegistry.reload
     * only needs to construct it.
     */
    WorldEventHandler() {
        EventRegistrar.register(this, Main.getPlugin2());
    }

    @EventHandler
    private void onWorldLoad(WorldLoadEvent event) {
        WorldPopulatorRegistry.populateAll(event.getWorld(), OreVeinPopulator.populators);
        WorldPopulatorRegistry.populateAll(event.getWorld(), TreePopulator.treePopulators);
        WorldPopulatorRegistry.populateAll(event.getWorld(), SurfaceDecoratorPopulator.surfaceDecorators);
        WorldPopulatorRegistry.populateAll(event.getWorld(), CaveDecoratorPopulator.caveDecorators);
    }

    @EventHandler
    private void onWorldUnload(WorldUnloadEvent event) {
        // Each unregisterWorld call strips every WorldFeaturePopulator from the world, then drops
        // that world's entries from the given list.
        WorldPopulatorRegistry.unregisterWorld(event.getWorld(), BlockWorldPopulator.worldPopulators);
        WorldPopulatorRegistry.unregisterWorld(event.getWorld(), WorldTreePopulator.treeList);
        WorldPopulatorRegistry.unregisterWorld(event.getWorld(), SurfaceWorldPopulator.worldPopulators);
        WorldPopulatorRegistry.unregisterWorld(event.getWorld(), CaveWorldPopulator.worldPopulators);
        // Removing the cave entry makes later chunk events for this world return early.
        CaveWorldPopulator.byWorld.remove(event.getWorld().getUID());
    }

    @EventHandler
    private void onChunkPopulate(ChunkPopulateEvent event) {
        CaveWorldPopulator caveWorld = CaveWorldPopulator.byWorld.get(event.getWorld().getUID());
        if (caveWorld == null)
            return;

        // The block list for the chunk's decorator Y range is fetched once and shared by every
        // cave decorator, all drawing from the same PathUtils.random.
        List blocks = BridgeAccess.getInstance().bridge.listChunkBlocks(event.getChunk(), caveWorld.minDecoratorY, caveWorld.maxDecoratorY);

        for (CaveDecoratorPopulator decorator : caveWorld.features) {
            caveWorld.decorate(blocks, event.getChunk(), PathUtils.random, decorator);
        }
    }
}
