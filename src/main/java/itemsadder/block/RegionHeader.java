/*
 * Tracks which chunks have already had glitched blocks fixed, as a set of chunk keys kept in a
 * gzip file named fixed_glitched_blocks.pregion in the given folder. load must run first. Until it
 * creates the set, markFixed does nothing and isFixed answers false, and with
 * fixGlitchedBlocksEnabled off it never creates it. markFixed sets a dirty flag, and save writes
 * the set only while that flag is set.
 */
package itemsadder.block;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bukkit.Chunk;
import org.jetbrains.annotations.Nullable;

public class RegionHeader {

   private static final int BUFFER_SIZE = 8192;
   private FixedGlitchedChunks chunks;
   private File file;
   private final AtomicBoolean dirty;
   private final Lock lock;
   private final File folder;

   public RegionHeader(File regionFolder) {
      this.dirty = new AtomicBoolean();
      this.folder = regionFolder;
      this.lock = new ReentrantReadWriteLock().writeLock();
   }

   void load() {
      if (ItemsAdderSettings.fixGlitchedBlocksEnabled) {
         this.file = new File(this.folder, "fixed_glitched_blocks.pregion");
         if (this.file.exists()) {
            try {
               // Files of 256 KiB or more are deleted and the set restarts empty. 262144 bytes
               // gives 256 and is dropped; 262143 bytes gives 255 and is read. If the delete
               // fails, the code falls through and reads the file anyway.
               if (this.file.exists() && this.file.length() / 1024L >= 256L) {
                  if (this.file.delete()) {
                     PluginLogger.log("Cleaned up fixed_glitched_blocks.nbt file (size > 512KB)");
                     this.chunks = FixedGlitchedChunks.create();
                     return;
                  } else {
                     PluginLogger.error("Failed to clean up fixed_glitched_blocks.nbt file (size > 512KB)");
                  }
               }

               @Nullable GZIPInputStream itemsAdderStream = new GZIPInputStream(new FileInputStream(this.file));
               try (GZIPInputStream resource = itemsAdderStream) {
                  this.chunks = FixedGlitchedChunks.create();
                  RegionStorage.readMessage(itemsAdderStream, this.chunks);
               }
            } catch (Exception e) {
               if (this.file.delete()) {
                  PluginLogger.warn("Error loading world '" + this.file.getName() + "' file. Regenerated: " + this.file.getAbsoluteFile());
               } else {
                  PluginLogger.error("Error loading file, also failed to delete it. Stop the server and try to delete the file manually: " + this.file.getAbsolutePath(), e);
               }
            }
         } else {
            this.chunks = FixedGlitchedChunks.create();
         }

      }
   }

   void save() {
      if (ItemsAdderSettings.fixGlitchedBlocksEnabled) {
         if (this.dirty.get()) {
            try {
               // The lock wraps only the call that hands the write to SchedulerUtils' executor.
               this.lock.lock();
               SchedulerUtils.runOnExecutor(() -> {
                  try {
                     // Creates missing parent folders and the file; a file that appears in between
                     // is accepted as is.
                     if (!this.file.exists()) {
                        Files.createDirectories(this.file.getParentFile().toPath());

                        try {
                           Files.createFile(this.file.toPath());
                        } catch (FileAlreadyExistsException ignored) {
                        }
                     }

                     try (FileOutputStream fOut = new FileOutputStream(this.file);
                          GZIPOutputStream zOut = new GZIPOutputStream(fOut)) {
                        // The schema is encoded into an 8192-byte buffer and flushed into the gzip
                        // stream. finish then writes the gzip trailer before the streams close.
                        WriteBuffer encoder = WriteBuffer.allocate(BUFFER_SIZE);
                        MessageOutputWriter writer = new MessageOutputWriter(encoder, zOut);
                        FixedGlitchedChunks.SCHEMA.writeTo(writer, this.chunks);
                        WriteBuffer.flushTo(zOut, encoder);
                        zOut.finish();
                     }
                  } catch (IOException e) {
                     PluginLogger.error("Error saving 'already fixed glitched blocks' chunks cache, please try to delete the file: " + this.file.getAbsolutePath(), e);
                  }

               });
            } finally {
               this.lock.unlock();
            }
         }
      }
   }

   public void markFixed(Chunk chunk) {
      if (this.chunks != null) {
         this.chunks.addChunk(RegionCache.getChunkKey(chunk));
         this.dirty.set(true);
      }
   }

   public boolean isFixed(Chunk chunk) {
      if (this.chunks == null) {
         return false;
      } else {
         // Uses the same RegionCache.getChunkKey value that markFixed stores, so a marked chunk is
         // found here.
         return this.chunks.getChunks().contains(RegionCache.getChunkKey(chunk));
      }
   }
}
