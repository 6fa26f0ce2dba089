/*
 * A region cache that opens region files lazily on lookup and reacts to world and chunk events.
 * Worlds the worldsFilter rejects get one shared DummyRegionCache, which this class never adds to
 * the regions map. A repeating async task with period 1300 calls saveAndUnloadIfIdle on each
 * cached region and drops it when the result is SAVED. World saves call saveWorld without
 * unloading and world unloads call it with unload. Chunk loads open the chunk's region and,
 * outside slime worlds, pass CustomBlockListener.convertChunkBlocks to SchedulerUtils.runSync.
 */
package itemsadder.block;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import dev.lone.itemsadder.Core.OtherPlugins.AdvancedSlimePaperWrapper;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldSaveEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class WorldRegionCache extends AbstractRegionCache implements Listener {

   /**
    * Names of worlds unloaded in the last 30 seconds, counted from the put; lets onWorldSave skip
    * one save after an unload.
    */
   Cache recentlyUnloaded;
   private static final RegionCache DUMMY_REGION = new DummyRegionCache();

   public WorldRegionCache(Plugin plugin) {
      super(plugin);
      this.recentlyUnloaded = CacheBuilder.newBuilder().expireAfterWrite(30L, TimeUnit.SECONDS).build();
      EventRegistrar.register(this, plugin);
      int period = 1300;
      SchedulerUtils.runAsyncTimer((Consumer<BukkitRunnable>) (task) -> {
         Iterator iterator = this.regions.entrySet().iterator();

         while(iterator.hasNext()) {
            RegionCache record = (RegionCache)((Map.Entry)iterator.next()).getValue();

            try {
               UnloadResult unloadResult = record.saveAndUnloadIfIdle();
               // SAVED_CHUNK keeps the region cached. A thrown error is logged and also leaves the
               // region in place.
               switch (unloadResult) {
                  case SAVED:
                     iterator.remove();
                     continue;
                  default:
                     continue;
               }
            } catch (Throwable e) {
               PluginLogger.error("Error saving region file: " + record.describe(), e);
            }
         }

      }, period, period);
   }

   @Override
   public RegionCache getRegion(World world, int x, int z) {
      if (!ItemsAdderSettings.worldsFilter.isAllowed(world)) {
         return DUMMY_REGION;
      } else {
         // Lookup uses the chunk-based hash, while storage uses record.regionHash. The two must
         // agree for the same region, or every call reopens the file.
         int regionKey = RegionCache.getRegionHashOfChunk(world, x, z);
         RegionCache record = (RegionCache)this.regions.get(regionKey);
         if (record == null) {
            // A failed open returns null and caches nothing, so the next call tries again.
            record = this.openRegion(world, x, z, (Consumer)null);
            if (record != null) {
               this.regions.put(record.regionHash, record);
               // Only on first open of the region, the requested chunk is loaded into the new
               // record without being created when absent.
               record.loadChunk(x, z, false);
            }
         }

         return record;
      }
   }

   @Override
   public RegionCache loadRegion(World world, int x, int z) {
      if (!ItemsAdderSettings.worldsFilter.isAllowed(world)) {
         return DUMMY_REGION;
      } else {
         // x and z are region coordinates here, unlike in getRegion.
         int regionKey = RegionCache.getRegionHash(world, x, z);
         RegionCache record;
         if (!this.hasRegion(regionKey)) {
            record = this.openRegion(world, x, z);
            if (record != null) {
               this.regions.put(record.regionHash, record);
            }
         } else {
            record = (RegionCache)this.regions.get(regionKey);
         }

         return record;
      }
   }

   public RegionCache getChunkRegion(Chunk chunk) {
      return this.getRegion(chunk.getWorld(), chunk.getX(), chunk.getZ());
   }

   // block coordinates to chunk coordinates
   public RegionCache getBlockRegion(Block block) {
      // Shifting by 4 divides by 16, rounding down: block 35 is chunk 2 and block -1 is chunk -1.
      return this.getRegion(block.getWorld(), block.getX() >> 4, block.getZ() >> 4);
   }

   @EventHandler
   private void onWorldSave(WorldSaveEvent event) {
      // a world that was just unloaded has already been saved
      if (this.recentlyUnloaded.getIfPresent(event.getWorld().getName()) != null) {
         this.recentlyUnloaded.invalidate(event.getWorld().getName());
      } else {
         this.saveWorld(event.getWorld(), true, false);
      }
   }

   @EventHandler
   private void onWorldUnload(WorldUnloadEvent event) {
      ItemsAdderSettings.worldsFilter.onWorldUnload(event.getWorld());
      // Marked before saving so the next WorldSaveEvent for this name is skipped; the stored byte
      // is only a marker.
      this.recentlyUnloaded.put(event.getWorld().getName(), (byte)0);
      this.saveWorld(event.getWorld(), false, true);
   }

   @EventHandler
   private void onWorldLoad(WorldLoadEvent event) {
      ItemsAdderSettings.worldsFilter.onWorldLoad(event.getWorld());
      // Clears any mark so saves of the reloaded world run again.
      this.recentlyUnloaded.invalidate(event.getWorld().getName());
   }

   @EventHandler(
      priority = EventPriority.LOW
   )
   private void onChunkLoad(ChunkLoadEvent event) {
      if (ItemsAdderSettings.worldsFilter.isAllowed(event.getWorld())) {
         Chunk chunk = event.getChunk();
         RegionCache region = this.getChunkRegion(chunk);
         if (region == null) {
            PluginLogger.error("Failed to load chunk (region is null). " + chunk.getX() + " | " + chunk.getZ());
         } else {
            if (!AdvancedSlimePaperWrapper.inst().isSlimeWorld(chunk.getWorld())) {
               SchedulerUtils.runSync(() -> {
                  CustomBlockListener.convertChunkBlocks(event, region);
               });
            }

         }
      }
   }
}
