/*
 * Stores ChunkData records in a RegionFile, encoding each one with its message schema inside its
 * own gzip stream. The three RegionFile hooks, isSaveable, serialize and deserialize, cast their
 * object to ChunkData and delegate to the typed methods here. Chunks without blocks are not saved.
 * Before a chunk is saved, palette entries that no block uses are pruned when
 * removeUnusedPalettesOnSave is set.
 */
package itemsadder.block;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.Nullable;

public class RegionStorage extends RegionFile {

   public RegionStorage(File file) throws IOException {
      super(file);
   }

   static void readMessage(InputStream in, Message2 dst, MessageSchema schema) throws IOException {
      MessageInputReader reader = new MessageInputReader(in, true);
      // Raising the limit to Integer.MAX_VALUE lets large chunk messages decode without hitting a
      // size cap.
      reader.setSizeLimit(Integer.MAX_VALUE);
      schema.mergeFrom(reader, dst);
      reader.checkLastTag(0);
   }

   public static void readMessage(InputStream in, Message2 dst) throws IOException {
      readMessage(in, dst, dst.getSchema());
   }

   protected ChunkData readChunk(InputStream itemsAdderStream, int length) throws IOException {
      @Nullable GZIPInputStream zIn = new GZIPInputStream(itemsAdderStream);
      try (GZIPInputStream resource = zIn) {
         ChunkData chunkData = ChunkData.newInstance();
         readMessage(zIn, chunkData);
         zIn.close();
         return chunkData;
      }
   }

   /**
    * The gzip stream is returned unfinished. The caller must finish or close it to write the gzip
    * trailer, and closing it also closes the byte stream beneath.
    */
   protected GZIPOutputStream writeChunk(ExposedByteStream itemsAdderStream, ChunkData data) throws IOException {
      GZIPOutputStream zOut = new GZIPOutputStream(itemsAdderStream);
      WriteBuffer encoder = WriteBuffer.allocate(16384);
      MessageOutputWriter writer = new MessageOutputWriter(encoder, zOut);
      ChunkData.SCHEMA.writeTo(writer, data);
      WriteBuffer.flushTo(zOut, encoder);
      return zOut;
   }

   protected boolean isSaveable(ChunkData data) {
      // A null or empty block map returns false, so such chunks are skipped on save and are never
      // pruned.
      if (data.getBlock() != null && data.getBlock().size() != 0) {
         if (ItemsAdderSettings.removeUnusedPalettesOnSave) {
            this.pruneUnusedPalettes(data);
         }

         return true;
      } else {
         return false;
      }
   }

   // drops palette entries that no block of the chunk refers to
   private void pruneUnusedPalettes(ChunkData data) {
      // A palette entry survives only if its key equals some block's id. For example, blocks using
      // ids 1 and 3 with palette keys 1, 2 and 3 leave keys 1 and 3.
      Palette palette = data.getBlocksPalette();
      if (palette != null && palette.getEntries() != null) {
         List usedIds = new ArrayList();
         Iterator blockIterator = data.getBlock().entrySet().iterator();

         while(blockIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)blockIterator.next();
            usedIds.add(((BlockData2)entry.getValue()).getBlockId());
         }

         if (usedIds.size() > 0) {
            Iterator iterator = palette.getEntries().entrySet().iterator();

            while(iterator.hasNext()) {
               if (!usedIds.contains(((Map.Entry)iterator.next()).getKey())) {
                  iterator.remove();
               }
            }

         }
      }
   }

   @Override
   protected boolean isSaveable(Object target) {
      return this.isSaveable((ChunkData)target);
   }

   @Override
   protected OutputStream serialize(ExposedByteStream itemsAdderStream, Object target) throws IOException {
      return this.writeChunk(itemsAdderStream, (ChunkData)target);
   }

   @Override
   protected Object deserialize(InputStream itemsAdderStream, int length) throws IOException {
      return this.readChunk(itemsAdderStream, length);
   }
}
