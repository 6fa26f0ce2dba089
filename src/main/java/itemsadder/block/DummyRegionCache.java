/*
 * A RegionCache that holds no data. Queries answer null, false, zero, an empty list or "0", and
 * setters, removals and saves do nothing. WorldRegionCache returns one shared instance for worlds
 * its filter rejects, so lookups there get a non-null region that reports no custom block
 * anywhere. loadChunk and getBlockByteOrDefault log a warning, and saveAndUnloadIfIdle throws;
 * their messages report that something is wrong when they are reached.
 */
package itemsadder.block;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class DummyRegionCache extends RegionCache {

   @Override
   @Nullable
   public ChunkData loadChunk(int x, int z, boolean create) {
      PluginLogger.warn("DummyRegionFile.loadChunk() called, something is wrong.");
      return null;
   }

   @Override
   @Nullable
   public String getCustomBlockIdAt(Location location) {
      return null;
   }

   @Override
   public boolean isCustomBlockAt(Location location) {
      return false;
   }

   @Override
   public boolean hasChunk(int blockX, int blockZ) {
      return false;
   }

   @Override
   public boolean hasChunk(Chunk chunk) {
      return false;
   }

   @Override
   public boolean hasBlockData(Chunk chunk, int blockX, int blockY, int blockZ) {
      return false;
   }

   @Override
   public boolean hasBlock(Block block) {
      return false;
   }

   @Override
   @Nullable
   public List getStoredItems(Block b) {
      return null;
   }

   @Override
   @Nullable
   public ItemStack getStoredItem(Block b) {
      return null;
   }

   @Override
   @Nullable
   Inventory2 getCustomBlockItemList(Block b) {
      return null;
   }

   @Override
   public boolean hasCustomBlockFlag(Block b) {
      return false;
   }

   @Override
   public boolean isCustomBlock(Block b) {
      return false;
   }

   @Override
   public boolean isCustomBlockStored(Location location) {
      return false;
   }

   @Override
   @Nullable
   public String getCustomBlockIdInChunk(int blockX, int blockY, int blockZ, Chunk chunk) {
      return null;
   }

   @Override
   @Nullable
   public String getCustomBlockId(Block b) {
      return null;
   }

   @Override
   @Nullable
   public String getBlockCustomId(Location location) {
      return null;
   }

   @Override
   @Nullable
   public String getBlockStringData(Block b) {
      return null;
   }

   @Override
   public void setBlockStringData(Block block, String value) {
   }

   @Override
   public void setBlockStringData(int chunkX, int chunkZ, int blockX, int blockY, int blockZ, String value) {
   }

   @Override
   @Nullable
   public String getCropSeedType(Block block) {
      return null;
   }

   @Override
   public void setCropSeedType(Block block, String value) {
   }

   @Override
   public void setCropSeedType(int chunkX, int chunkZ, int blockX, int blockY, int blockZ, String value) {
   }

   @Override
   @Nullable
   public String getCustomBlockIdIfEnabled(Block b) {
      return null;
   }

   @Override
   public void setCustomBlockId(Block b, String customBlockId) {
   }

   /**
    * Unlike the other list queries, this returns an empty immutable list, so callers can loop over
    * it directly; adding to it throws.
    */
   @Override
   public List getChunkCustomBlockIds(Chunk chunk) {
      return List.of();
   }

   @Override
   @Nullable
   public List getAllBlocksLocationsList(Chunk chunk) {
      // Null, unlike getChunkCustomBlockIds.
      return null;
   }

   @Override
   @Nullable
   public Map getAllBlocksLocations(Chunk chunk) {
      return null;
   }

   @Override
   public void forEachBlock(Chunk chunk, BiConsumer consumer) {
   }

   @Override
   @Nullable
   public String getBlockVariantIndex(Block b) {
      return null;
   }

   @Override
   public void setBlockId(Block block, String variantId) {
   }

   @Override
   public void setBlockId(int chunkX, int chunkZ, int blockX, int blockY, int blockZ, String variantId) {
   }

   @Override
   @Nullable
   public Byte getBlockByte(Block b) {
      return null;
   }

   @Override
   public byte getBlockByteOrDefault(Block b, byte defaultValue) {
      PluginLogger.warn("DummyRegionFile.getInstrument() called, something is wrong.");
      return 0;
   }

   @Override
   public void setBlockIntData(Block b, int value) {
   }

   @Override
   public void setBlockIntData(int chunkX, int chunkZ, int blockX, int blockY, int blockZ, int value) {
   }

   @Override
   @Nullable
   public Integer getBlockIntData(Block b) {
      return null;
   }

   @Override
   public void setBlockExtra(Block b, int value) {
   }

   @Override
   public void setBlockExtra(int chunkX, int chunkZ, int blockX, int blockY, int blockZ, int value) {
   }

   @Override
   public boolean isBlockFlagSet(Block b) {
      return false;
   }

   @Override
   public void setBlockFlag(Block b, boolean value) {
   }

   @Override
   public void setBlockFlag(int chunkX, int chunkZ, int blockX, int blockY, int blockZ, boolean value) {
   }

   @Override
   public void setBlockType(int chunkX, int chunkZ, int blockX, int blockY, int blockZ, String value) {
   }

   @Override
   public void setBlockType(Chunk chunk, int blockX, int blockY, int blockZ, String blockMaterial) {
   }

   @Override
   public void setBlockType(Block b, String blockMaterial) {
   }

   @Override
   public void setBlockType(Location location, String blockMaterial) {
   }

   @Override
   public void removeBlockData(Chunk chunk, int blockX, int blockY, int blockZ) {
   }

   @Override
   public void removeBlockData(Block b) {
   }

   @Override
   public void removeBlock(Block b, boolean dropStoredItems) {
   }

   @Override
   public void removeBlock(Block b, boolean byExplodingBlock, boolean byExplodingEntity) {
   }

   @Override
   public void clearChunkBlocks(Chunk c) {
   }

   @Override
   public void setBlockItems(Block b, List items) {
   }

   @Override
   public void setBlockItem(Block b, ItemStack item) {
   }

   @Override
   public void setBlockItem(int chunkX, int chunkZ, int blockX, int blockY, int blockZ, ItemStack item) {
   }

   @Override
   public void clearBlockItems(Block b) {
   }

   @Override
   public void save() {
   }

   @Override
   public void saveRegion(boolean unload) {
   }

   @Override
   public int removeExpiredChunks() {
      return 0;
   }

   @Override
   public UnloadResult saveAndUnloadIfIdle() {
      throw new RuntimeException("DummyRegionFile.handleAutosave() called, something is wrong.");
   }

   @Override
   public void removeChunk(Chunk chunk) {
   }

   @Override
   public void evictChunk(String chunkKey) {
   }

   @Override
   public String describe() {
      return null;
   }

   @Override
   public int getChunkCount() {
      return 0;
   }

   @Override
   public String getFileName() {
      return null;
   }

   @Override
   public String getFileSizeText() {
      // The text "0" rather than null, so size displays need no special case.
      return "0";
   }

   @Override
   public void closeStorage() {
   }

   @Override
   public boolean isIdle() {
      // Never reported idle, so idle-based unloading has nothing to act on.
      return false;
   }

   @Override
   void touch() {
   }

   @Override
   public boolean isChunkExpired(String chunkKey) {
      return false;
   }

   @Override
   void markChunkAccessed(String chunkKey) {
   }

   @Override
   public int hashCode() {
      // hashCode, equals, clone and toString defer to RegionCache unchanged.
      return super.hashCode();
   }

   @Override
   public boolean equals(Object o) {
      return super.equals(o);
   }

   @Override
   protected Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   @Override
   public String toString() {
      return super.toString();
   }

   @Override
   protected void finalize() {
   }
}
