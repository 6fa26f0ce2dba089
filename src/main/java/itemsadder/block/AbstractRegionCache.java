/*
 * Caches block data files per region for each world and coordinates how they are opened and saved.
 * Subclasses decide how lookups fill the regions map. This class supplies the file paths, a
 * read-write lock per world name, and the open and save routines. Opens take the world's read
 * lock, so several can run together. saveWorld takes that world's write lock, and saveAll takes
 * the global write lock plus each world's write lock, so a save in a world excludes opens in that
 * world. A corrupt file is copied aside and deleted, and the open returns null.
 */
package itemsadder.block;

import dev.lone.itemsadder.Core.OtherPlugins.AdvancedSlimePaperWrapper;

import java.io.File;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRegionCache {

   final Plugin plugin;
   final String regionFolder;
   /**
    * Region records keyed by region hash. saveAll removes every record that saves without error;
    * saveWorld removes a world's records only when unloading.
    */
   protected final Map regions;
   /**
    * Set while a save pass runs; isSaving reads it.
    */
   final AtomicBoolean saving;
   /**
    * One lock per world name, created on first use and dropped when that world is saved with
    * unload.
    */
   private final ConcurrentHashMap locks;
   /**
    * Taken only by saveAll, which is also synchronized, so one thread at a time runs it.
    */
   private final ReadWriteLock globalLock;

   /**
    * computeIfAbsent makes creation atomic, so two threads asking for the same name get the same
    * lock until saveWorld removes it.
    */
   public ReadWriteLock getWorldLock(String worldName) {
      return (ReadWriteLock) this.locks.computeIfAbsent(worldName, (Function<String, ReadWriteLock>) (name) -> {
         return new ReentrantReadWriteLock();
      });
   }

   public AbstractRegionCache(Plugin plugin) {
      this.regions = new ConcurrentHashMap();
      this.saving = new AtomicBoolean(false);
      this.locks = new ConcurrentHashMap();
      this.globalLock = new ReentrantReadWriteLock();
      this.plugin = plugin;
      this.regionFolder = "/region/";
   }

   public Map getRegions() {
      return this.regions;
   }

   public abstract RegionCache getRegion(World world, int chunkX, int chunkZ);

   public abstract RegionCache loadRegion(World world, int regionX, int regionZ);

   public RegionCache getRegion(Chunk chunk) {
      return this.getRegion(chunk.getWorld(), chunk.getX(), chunk.getZ());
   }

   public RegionCache getRegion(Location location) {
      return this.getRegion(location.getChunk());
   }

   public boolean isSaving() {
      return this.saving.get();
   }

   public boolean hasRegion(int hash) {
      return this.regions.containsKey(hash);
   }

   /**
    * Takes region coordinates, not chunk coordinates: x and z go straight into the file name, so
    * region (1, -2) reads r.1.-2.pregion. Any failure yields null, so callers must check.
    */
   @Nullable
   public RegionCache openRegion(World world, int x, int z) {
      ReadWriteLock lock = this.getWorldLock(world.getName());
      lock.readLock().lock();

      try {
         File file = null;

         try {
            file = regionFile(world, x, z, this.regionFolder);
            return new RegionCache(file, world);
         } catch (Exception e) {
            // Only a resolved file can be moved aside. For region (1, -2) this leaves
            // r.1.-2.pregion_corrupted and no r.1.-2.pregion, so the next open starts from a fresh
            // file.
            if (file != null) {
               PluginLogger.error("Corrupted region data '" + x + ", " + z + "'! Renaming it to '_corrupted'. ", e);

               // keep a copy of the broken file and start over with an empty region
               try {
                  FileUtils.copyFile(file, new File(file.getParentFile(), file.getName().replace(".pregion", ".pregion_corrupted")));
                  FileUtils.forceDelete(file);
               } catch (Exception copyError) {
                  PluginLogger.error("Error copying the corrupted region file.", copyError);
               }

               return null;
            }

            PluginLogger.error("Error loading region file '" + x + ", " + z + "'. File is null for some reason.", e);
         }

         return null;
      } finally {
         lock.readLock().unlock();
      }
   }

   /**
    * Like the region-coordinate open, but x and z are chunk coordinates mapped to their region.
    * The optional initFunction runs on the new record before it is returned. An exception from
    * initFunction is inside the try, so it is handled like a corrupt file.
    */
   @Nullable
   public RegionCache openRegion(World world, int x, int z, @Nullable Consumer initFunction) {
      ReadWriteLock lock = this.getWorldLock(world.getName());
      lock.readLock().lock();

      try {
         File file = null;

         try {
            RegionCache regionRecord;
            if (initFunction != null) {
               file = this.chunkRegionFile(world, x, z);
               regionRecord = new RegionCache(file, world);
               initFunction.accept(regionRecord);
               return regionRecord;
            }

            file = this.chunkRegionFile(world, x, z);
            return new RegionCache(file, world);
         } catch (Exception e) {
            if (file != null) {
               PluginLogger.error("Corrupted region data for chunk '" + x + ", " + z + "'! Renaming it to '_corrupted'. ", e);

               try {
                  FileUtils.copyFile(file, new File(file.getParentFile(), file.getName().replace(".pregion", ".pregion_corrupted")));
                  FileUtils.forceDelete(file);
               } catch (Exception copyError) {
                  PluginLogger.error("Error copying the corrupted region file.", copyError);
               }

               return null;
            }

            PluginLogger.error("Error loading region file for chunk '" + x + ", " + z + "'. File is null for some reason.", e);
         }

         return null;
      } finally {
         lock.readLock().unlock();
      }
   }

   /**
    * Saves every cached region in all worlds and removes each record that saved, so afterwards the
    * map holds only records whose save threw. The work goes to SchedulerUtils.runAsyncIf with the
    * async flag. Each record is saved under its world's write lock, so no open in that world
    * overlaps it.
    */
   public synchronized void saveAll(boolean async) {
      this.globalLock.writeLock().lock();

      try {
         SchedulerUtils.runAsyncIf(() -> {
            try {
               Stopwatch watch = new Stopwatch();
               this.saving.set(true);
               int totalSaved = 0;
               Iterator iterator = this.regions.entrySet().iterator();

               while(iterator.hasNext()) {
                  RegionCache record = (RegionCache)((Map.Entry)iterator.next()).getValue();
                  ReadWriteLock lock = this.getWorldLock(record.world.getName());
                  lock.writeLock().lock();

                  try {
                     record.save();
                     iterator.remove();
                     ++totalSaved;
                  } catch (Exception e) {
                     e.printStackTrace();
                     this.saving.set(true);
                  } finally {
                     lock.writeLock().unlock();
                  }
               }

               // Logged only when the setting is on and the pass took at least
               // logBlockSaveLoadMinMs. For example, a 40 ms pass with a 50 ms minimum stays
               // silent.
               if (ItemsAdderSettings.logBlockSaveLoad) {
                  long elapsed = watch.getElapsedTotal();
                  if (elapsed >= ItemsAdderSettings.logBlockSaveLoadMinMs) {
                     PluginLogger.log(ChatColor.YELLOW + "Saved " + totalSaved + " regions of all worlds in " + elapsed + "ms");
                  }
               }

               this.saving.set(false);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }, async);
      } finally {
         this.globalLock.writeLock().unlock();
      }

   }

   /**
    * Saves only the records whose world name matches. With unload true, each saved record is also
    * removed from the map and logged. A record whose save throws is printed and left in the map.
    */
   void saveWorld(World world, boolean async, boolean unload) {
      this.saving.set(true);
      ReadWriteLock lock = this.getWorldLock(world.getName());
      lock.writeLock().lock();

      try {
         SchedulerUtils.runAsyncIf(() -> {
            try {
               Stopwatch watch = new Stopwatch();
               int totalSaved = 0;
               Iterator iterator = this.regions.entrySet().iterator();

               while(iterator.hasNext()) {
                  RegionCache record = (RegionCache)((Map.Entry)iterator.next()).getValue();
                  if (record.world.getName().equals(world.getName())) {
                     try {
                        record.saveRegion(unload);
                        if (unload) {
                           iterator.remove();
                        }

                        if (unload && ItemsAdderSettings.logBlockSaveLoad) {
                           PluginLogger.log(ChatColor.YELLOW + world.getName() + ": unloaded region '" + record.getFileName() + "'");
                        }

                        ++totalSaved;
                     } catch (Throwable e) {
                        e.printStackTrace();
                     }
                  }
               }

               if (ItemsAdderSettings.logBlockSaveLoad) {
                  long elapsed = watch.getElapsedTotal();
                  if (elapsed >= ItemsAdderSettings.logBlockSaveLoadMinMs) {
                     PluginLogger.log(ChatColor.YELLOW + world.getName() + ": saved " + totalSaved + " regions in " + elapsed + "ms");
                  }
               }
            } catch (Throwable e) {
               e.printStackTrace();
            }

            this.saving.set(false);
         }, async);
      } finally {
         // Dropping the entry while its lock is still held means later getWorldLock calls for this
         // name build a new lock.
         if (unload) {
            this.locks.remove(world.getName());
         }

         lock.writeLock().unlock();
      }

   }

   /**
    * Slime worlds keep their files under the server's world container in
    * slime_worlds/itemsadder/<world name>. Other worlds use the itemsadder directory in their own
    * folder. Both paths end in the region folder and r.<x>.<z>.pregion.
    */
   static File regionFile(World world, int x, int z, String regionFolder) {
      if (AdvancedSlimePaperWrapper.inst().isSlimeWorld(world)) {
         File worldContainer = Bukkit.getServer().getWorldContainer();
         return Paths.get((new File(worldContainer, "slime_worlds")).getPath(), "itemsadder/" + world.getName(), regionFolder, "r." + x + "." + z + ".pregion").toFile();
      } else {
         return Paths.get(world.getWorldFolder().getPath(), "itemsadder", regionFolder, "r." + x + "." + z + ".pregion").toFile();
      }
   }

   // a region spans 32x32 chunks
   static File regionFileForChunk(World world, int chunkX, int chunkZ, String regionFolder) {
      // Arithmetic shift by 5 divides by 32, rounding toward negative infinity: chunk 40 gives
      // region 1, chunk 31 gives 0, and chunk -1 gives -1.
      return regionFile(world, chunkX >> 5, chunkZ >> 5, regionFolder);
   }

   File chunkRegionFile(World world, int chunkX, int chunkZ) {
      return regionFileForChunk(world, chunkX, chunkZ, this.regionFolder);
   }
}
