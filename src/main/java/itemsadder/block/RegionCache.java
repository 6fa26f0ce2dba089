/*
 * Caches the custom-block records of one region file of one world, loading each chunk's record
 * lazily from RegionStorage and writing changed data back. Block records sit in a chunk's map
 * under chunk-relative keys such as "15.64.2". Block types, biomes and crop seeds are stored as
 * small integer indexes into palettes owned by each chunk. Every mutator sets the region-wide
 * dirty flag, and saveRegion writes only when that flag is set. Per-chunk access times and a
 * region-wide touch time drive expiry: saveAndUnloadIfIdle closes the whole region after 60
 * seconds idle, and otherwise evicts chunks that are expired and no longer loaded in the world.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NItem;

import dev.lone.itemsadder.Main;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BiConsumer;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RegionCache {
    // The region will be closed after 60s of inactivity
    private final static long EXPIRY_MS = 60_000;
    public final World world;
    /**
     * Built by getRegionHash from the world and the parsed region coordinates, so
     * getRegionHashOfChunk gives the same value for any chunk inside this region.
     */
    public final int regionHash;
    /**
     * Taken from the second and third dot-separated parts of the file name, so a name like
     * "r.2.-3.dat" gives regionX 2 and regionZ -3.
     */
    final int regionX;
    final int regionZ;
    final String fileName;
    /**
     * Loaded from the region file's parent directory in the constructor and saved at the start of
     * every saveRegion; it is null only in the no-argument constructor.
     */
    public final RegionHeader header;
    /**
     * The write half of a ReentrantReadWriteLock, so every holder is exclusive, readers included.
     * loadChunk takes it on a cache miss and saveRegion takes it for the whole save; the block
     * mutators do not take it.
     */
    private final Lock lock;
    /**
     * Raw map from chunk key to a Long of System.currentTimeMillis(), written by markChunkAccessed
     * and read by isChunkExpired; it is wrapped with Collections.synchronizedMap for calls from
     * several threads.
     */
    private final Map chunkAccessTimes = Collections.synchronizedMap(new HashMap<>()); // Chunk key -> Last access
    // Last time the region was accessed
    private long lastTouchMillis;
    /**
     * Region-wide rather than per chunk: a change to any block, record or palette marks the whole
     * region for writing on the next saveRegion.
     */
    final AtomicBoolean dirty = new AtomicBoolean();
    /**
     * Holds the loaded chunks in its cache map, keyed by the same "chunkX.chunkZ" strings that
     * toChunkKey produces, plus the backing file used for logging and size display.
     */
    public final RegionStorage storage;


    /**
     * The name must have at least three dot-separated parts with integers in the second and third.
     * Otherwise the split or Integer.parseInt throws before any file is opened.
     */
    public RegionCache(File regionFile, World world) throws IOException {
        this.world = world;
        this.lock = new ReentrantReadWriteLock().writeLock(); // Using the same lock for read and write access
        this.fileName = regionFile.getName();

        // Parse X and Z coordinates from the filename
        String[] parts = this.fileName.split("\\.");
        this.regionX = Integer.parseInt(parts[1]);
        this.regionZ = Integer.parseInt(parts[2]);
        this.regionHash = getRegionHash(world, regionX, regionZ);

        // header and storage are final, so they are assigned inside the locked block. An
        // IOException from loading the header or opening storage leaves the constructor only after
        // the finally block releases the lock.
        try {
            lock.lock();
            this.header = new RegionHeader(regionFile.getParentFile());
            header.load();
            this.storage = new RegionStorage(regionFile);
        } finally {
            lock.unlock();
        }
        // Starts the idle clock, so isIdle stays false for the first 60 seconds even if no chunk
        // is ever requested.
        this.touch();
    }

    /**
     * Leaves world, header and storage null. describe, loadChunk, saveRegion and the chunk-count
     * helpers all dereference storage or world, so only members that touch none of them work on
     * such an instance.
     */
    RegionCache() {
        this.world = null;
        this.lock = new ReentrantReadWriteLock().writeLock(); // Using the same lock for read and write access
        this.fileName = "dummy";
        regionX = 0;
        regionZ = 0;
        regionHash = 0;
        this.header = null;
        storage = null;
    }

    @Nullable
    public ChunkData loadChunk(int chunkX, int chunkZ, boolean create) {
        String chunkKey = toChunkKey(chunkX, chunkZ);
        markChunkAccessed(chunkKey);
        @Nullable ChunkData chunkData = (ChunkData) storage.get(chunkKey);
        if (chunkData != null) return chunkData; //already cached
        @Nullable ChunkData value;

        try {
            lock.lock();
            // Chunk not cached, load it from the region file
            Stopwatch stopwatch = new Stopwatch();
            if (create) {
                // Starts true and is cleared only inside the factory. A value still true after
                // getOrLoad therefore means the chunk came from storage, and only then is the load
                // time logged. An AtomicBoolean is used because the lambda cannot assign a local
                // variable.
                AtomicBoolean logBlockSaveLoad = new AtomicBoolean(true);
                chunkData = (ChunkData) storage.getOrLoad(chunkKey, key -> {
                    logBlockSaveLoad.set(false);
                    if (ItemsAdderSettings.logBlockSaveLoad) {
                        PluginLogger.log("Created chunk '" + chunkX + "," + chunkZ + "' " + describe());
                    }
                    return ChunkData.newInstance();
                });
                // The threshold suppresses quick loads: with logBlockSaveLoadMinMs at 50, a 12 ms
                // load writes nothing, while a 70 ms one is logged.
                if (logBlockSaveLoad.get() && ItemsAdderSettings.logBlockSaveLoad) { // Was loaded
                    long elapsed = stopwatch.getElapsedTotal();
                    if (elapsed >= ItemsAdderSettings.logBlockSaveLoadMinMs)
                        PluginLogger.log("Loaded chunk '" + chunkX + "," + chunkZ + "' in " + elapsed + "ms | " + describe());
                }
                value = chunkData;
            } else {
                // Without create, a chunk that has never been stored comes back as null. That null
                // is how hasChunk and the other read-only lookups tell that no record exists.
                try { // Does not create
                    chunkData  = (ChunkData) storage.loadEntry(chunkKey);
                } catch (EOFException ignored) { // Chunk data is empty
                    chunkData = ChunkData.newInstance();
                    PluginLogger.error("Empty chunk will be used to avoid problems for chunk " + chunkKey + " | " + describe());
                }
                if (chunkData != null && ItemsAdderSettings.logBlockSaveLoad) {
                    long elapsed = stopwatch.getElapsedTotal();
                    if (elapsed >= ItemsAdderSettings.logBlockSaveLoadMinMs)
                        PluginLogger.log("Loaded chunk '" + chunkX + "," + chunkZ + "' of '" + fileName + "' in " + elapsed + "ms | " + describe());
                }
                value = chunkData;
            }

        } catch (Throwable err) {
            // Any failure in the locked section, including the factory or a cast, is logged and
            // answered with a fresh empty ChunkData. Callers therefore get an object instead of an
            // exception.
            PluginLogger.error("Failed to load chunk '" + chunkX + ", " + chunkZ + "' | " + describe(), err);
            PluginLogger.error("Empty chunk will be used to avoid problems for chunk " + chunkKey + " | " + describe());
            return ChunkData.newInstance();
        } finally {
            // Also runs on the early return from the catch block, so a failed load never leaves
            // the lock held.
            lock.unlock();
        }
        return value;
    }

    @Nullable
    private ChunkData loadExistingChunk(int chunkX, int chunkZ) {
        return loadChunk(chunkX, chunkZ, false);
    }

    @Nullable
    private ChunkData getExistingChunk(Chunk bukkitChunk) {
        int chunkX = bukkitChunk.getX();
        int chunkZ = bukkitChunk.getZ();
        return loadExistingChunk(chunkX, chunkZ);
    }

    @NotNull
    private ChunkData getOrCreateChunk(int chunkX, int chunkZ) {
        return loadChunk(chunkX, chunkZ, true);
    }

    @NotNull
    private ChunkData getOrCreateChunk(Chunk bukkitChunk) {
        int chunkX = bukkitChunk.getX();
        int chunkZ = bukkitChunk.getZ();
        return getOrCreateChunk(chunkX, chunkZ);
    }

    /**
     * Goes through loadChunk without create, so on a cache miss the answer may require reading the
     * region file. It also refreshes the chunk's access time.
     */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return loadExistingChunk(chunkX, chunkZ) != null;
    }

    public boolean hasChunk(Chunk bukkitChunk) {
        return hasChunk(bukkitChunk.getX(), bukkitChunk.getZ());
    }

    @Nullable
    private BlockData2 getBlockData(Chunk bukkitChunk, int x, int y, int z) {
        ChunkData chunkData = getExistingChunk(bukkitChunk);
        if (chunkData == null) return null;
        String blockKey = getBlockKey(x, y, z);
        return chunkData.getBlock(blockKey);
    }

    @SneakyThrows
    @Nullable
    private BlockData2 getBlockDataChecked(Location location) {
        // Block to chunk coordinates by arithmetic shift, e.g. blockX -17 >> 4 = -2. The check
        // runs before location.getChunk() so that an unloaded chunk is reported through
        // ChunkNotLoadedException, which @SneakyThrows lets escape without a throws clause.
        if (!location.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4))
            throw new ChunkNotLoadedException("Chunk is not loaded!");
        return getBlockData(location.getChunk(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }


    @Nullable
    private BlockData2 getBlockDataAt(Location location) {
        // Same lookup as getBlockDataChecked without the loaded-chunk test, so it goes straight to
        // location.getChunk().
        return getBlockData(location.getChunk(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Nullable
    private BlockData2 getBlockDataOf(Block block) {
        return getBlockData(block.getChunk(), block.getX(), block.getY(), block.getZ());
    }

    @NotNull
    private BlockData2 getOrCreateBlockData(Chunk bukkitChunk, int x, int y, int z) {
        return getOrCreateBlockData(bukkitChunk.getX(), bukkitChunk.getZ(), x, y, z);
    }

    @NotNull
    private BlockData2 getOrCreateBlockData(int chunkX, int chunkZ, int x, int y, int z) {
        String blockKey = getBlockKey(x, y, z);
        ChunkData chunkData = getOrCreateChunk(chunkX, chunkZ);
        BlockData2 blockData = chunkData.getBlock(blockKey);
        if (blockData != null) return blockData;
        BlockData2 value = BlockData2.newInstance().setBlockId(0);
        dirty.set(true);
        chunkData.putBlock(blockKey, value);
        return value;
    }

    @NotNull
    private BlockData2 getOrCreateBlockData(Block block) {
        // The shift rounds toward negative infinity, so block x -1 lands in chunk -1 and x 16 in
        // chunk 1, matching the chunks the world uses.
        return getOrCreateBlockData(block.getX() >> 4, block.getZ() >> 4, block.getX(), block.getY(), block.getZ());
    }

    public boolean hasBlockData(Chunk bukkitChunk, int x, int y, int z) {
        // Read-only: it neither creates the chunk nor the block record, and returns false when
        // either is missing.
        ChunkData chunkData = getExistingChunk(bukkitChunk);
        if (chunkData == null) return false;
        String blockKey = getBlockKey(x, y, z);
        return chunkData.containsBlock(blockKey);
    }

    public boolean hasBlock(Block block) {
        return hasBlockData(block.getChunk(), block.getX(), block.getY(), block.getZ());
    }

    @Nullable
    private CustomBlockData2 getCustomBlockData(Block block) {
        BlockData2 blockData = getBlockDataOf(block);
        if (blockData == null) return null;
        return blockData.getAdditionalProperties();
    }

    private CustomBlockData2 getOrCreateCustomBlockData(Block block) {
        return getOrCreateCustomBlockData(block.getX() >> 4, block.getZ() >> 4, block.getX(), block.getY(), block.getZ());
    }

    /**
     * Creates each missing level in turn (chunk, block record, custom record), and each creation
     * marks the region dirty.
     */
    private CustomBlockData2 getOrCreateCustomBlockData(int chunkX, int chunkZ, int x, int y, int z) {
        BlockData2 blockData = getOrCreateBlockData(chunkX, chunkZ, x, y, z);
        CustomBlockData2 customBlockData = blockData.getAdditionalProperties();
        if (customBlockData != null) return customBlockData;
        customBlockData = CustomBlockData2.newInstance();
        dirty.set(true);
        blockData.setAdditionalProperties(customBlockData);
        return customBlockData;
    }

    // Liquid: a water block tinted by the liquid's biome; the block's biome before it is kept

    public boolean hasLiquid(Block block) {
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        return customBlockData != null && customBlockData.isLiquid();
    }

    /**
     * The liquid's namespaced id, which is the key of the biome the block shows; null when the
     * block holds no liquid.
     */
    @Nullable
    public String getLiquid(Block block) {
        if (!hasLiquid(block)) return null;
        return BiomeDatapackUtils.getWorldData().getBlockKey(block);
    }

    public void setLiquid(Block block, String originalBiome) {
        // Fetching the chunk first lets the biome be entered into the same cached ChunkData's
        // BIOMES palette that getOrCreateCustomBlockData then reaches through loadChunk.
        ChunkData chunkData = getOrCreateChunk(block.getX() >> 4, block.getZ() >> 4);
        CustomBlockData2 customBlockData = getOrCreateCustomBlockData(block);
        dirty.set(true);
        customBlockData.setIsLiquid(true);
        // The stored value is an index into this chunk's BIOMES palette. The same biome can
        // therefore have different numbers in different chunks, and it is only meaningful together
        // with its own chunk.
        customBlockData.setRealBiomeId(getPaletteIndex(chunkData, PaletteType.BIOMES, originalBiome));
    }

    /**
     * The biome the block had before the liquid, as "namespace:key"; plains when unknown.
     */
    public String getOriginalBiome(Block block) {
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        ChunkData chunkData = loadChunk(block.getX() >> 4, block.getZ() >> 4, false);
        // Falls back to plains when the custom record, the chunk or the palette entry is missing.
        // Index 0, which removeLiquid's clear can leave behind, is never handed out by
        // getPaletteIndex.
        String biome = customBlockData == null || chunkData == null ? null : getPaletteEntry(chunkData, PaletteType.BIOMES, customBlockData.getRealBiomeId());
        return biome != null ? biome : "minecraft:plains";
    }

    /**
     * Forgets the block's liquid; with removeEmpty the block's whole entry goes when nothing else
     * is stored in it.
     */
    public void removeLiquid(Block block, boolean removeEmpty) {
        // Only the block-type test in isCustomBlock decides whether removeEmpty deletes the
        // record. When it is false, the whole block record goes, together with any other
        // properties stored in it.
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        if (customBlockData == null) return;
        dirty.set(true);
        customBlockData.clearIsLiquid();
        customBlockData.clearRealBiomeId();
        if (removeEmpty && !isCustomBlock(block)) {
            removeBlockData(block);
        }
    }

    // CustomBlockInventory

    @Nullable
    public List getStoredItems(Block block) {
        // Returns null when there is no block record, custom record or inventory. It returns an
        // empty list when the inventory exists but holds no items. Each stored compound string is
        // turned back into an ItemStack in stored order.
        List list = new ArrayList();
        Inventory2 items = getCustomBlockItemList(block);
        if (items == null) return null;
        if (items.getItems() != null && items.getItems().size() > 0) {
            for (String item : (List<String>) items.getItems()) {
                list.add(NItem.compoundStrToBukkitItem(item));
            }
        }
        return list;
    }

    @Nullable
    public ItemStack getStoredItem(Block block) {
        // Only the first stored item is converted; the rest of the inventory is left untouched.
        Inventory2 items = getCustomBlockItemList(block);
        if (items == null) return null;
        if (items.getItems() != null && items.getItems().size() > 0) {
            return NItem.compoundStrToBukkitItem(items.getItems().get(0));
        }
        return null;
    }

    @Nullable
    Inventory2 getCustomBlockItemList(Block block) {
        // Each level is checked in turn, so any missing level yields null rather than an
        // exception.
        if (getBlockDataOf(block) == null) return null;
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        if (customBlockData == null) return null;
        return customBlockData.getInventory();
    }

    public boolean hasCustomBlockFlag(Block block) {
        if (getBlockDataOf(block) == null) return false;
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        if (customBlockData == null) return false;
        // Tests whether the flag field is present at all, not its value. A flag explicitly stored
        // as false still returns true here, unlike isBlockFlagSet, which reads the value.
        return customBlockData.hasIsOtherPluginCustomBlock();
    }

    // Custom block
    public boolean isCustomBlock(Block block) {
        return isCustomBlockStored(block.getLocation());
    }

    /**
     * The block backend is asked first. Only then is the stored record read, through the
     * loaded-chunk check, which throws ChunkNotLoadedException for an unloaded chunk.
     */
    public boolean isCustomBlockAt(Location location) {
        if (getCustomBlockIdAt(location) != null) return true;
        BlockData2 blockData = getBlockDataChecked(location);
        if (blockData == null) return false;
        return blockData.getBlockId() > 0;
    }

    /**
     * Same decision as isCustomBlockAt but without the loaded-chunk check, so reading the record
     * goes through location.getChunk() directly.
     */
    public boolean isCustomBlockStored(Location location) {
        if (getCustomBlockIdAt(location) != null) return true;
        BlockData2 blockData = getBlockDataAt(location);
        if (blockData == null) return false;
        return blockData.getBlockId() > 0;
    }

    @Nullable
    public String getCustomBlockIdAt(Location location) {
        if (Main.getInstance().blocksInjectorPresent) {
            String namespacedID = BlockHelper2.getBlockBackend().getRegisteredBlockName(location.getBlock());
            if (ItemRegistry.getInstance().itemsByKey.containsKey(namespacedID)) return namespacedID;
        }
        return null;

    }

    @Nullable
    public String getCustomBlockIdInChunk(int x, int y, int z, Chunk bukkitChunk) {
        BlockData2 blockData = getBlockData(bukkitChunk, x, y, z);
        if (blockData == null) return null;
        int paletteIndex = blockData.getBlockId();
        if (paletteIndex == 0) return null;
        ChunkData chunkData = getExistingChunk(bukkitChunk);
        return getBlockPaletteEntry(chunkData, paletteIndex);
    }

    @Nullable
    public String getCustomBlockId(Block block) {
        String namespacedID = getCustomBlockIdAt(block.getLocation());
        if (namespacedID != null) return namespacedID;
        return getCustomBlockIdInChunk(block.getX(), block.getY(), block.getZ(), block.getChunk());
    }

    @Nullable
    public String getBlockCustomId(Location location) {
        String namespacedID = getCustomBlockIdAt(location);
        if (namespacedID != null) return namespacedID;
        return getCustomBlockIdInChunk(location.getBlockX(), location.getBlockY(), location.getBlockZ(), location.getChunk());
    }

    @Nullable
    private String getPaletteEntry(@NotNull ChunkData chunkData, PaletteType paletteType, int index) {
        Palette palette;
        if (paletteType == PaletteType.BLOCKS) {
            palette = chunkData.getBlocksPalette();
        } else if (paletteType == PaletteType.BIOMES) {
            palette = chunkData.getBiomesPalette();
        } else if (paletteType == PaletteType.CROPS_SEEDS) {
            palette = chunkData.getCropsSeedsPalette();
        } else {
            throw new RuntimeException("Unknown palette! " + paletteType);
        }
        if (palette != null) {
            return palette.getValue(index);
        }
        return null;
    }

    @Nullable
    private String getBlockPaletteEntry(@NotNull ChunkData chunkData, int index) {
        return getPaletteEntry(chunkData, PaletteType.BLOCKS, index);
    }

    private int getBlockPaletteIndex(ChunkData chunkData, String namespacedID) {
        return getPaletteIndex(chunkData, PaletteType.BLOCKS, namespacedID);
    }

    /**
     * Returns the index of namespacedID in the chosen palette, adding the id when it is absent.
     * Adding marks the region dirty, so even a plain read through setLiquid or setBlockId can grow
     * the palette.
     */
    private int getPaletteIndex(ChunkData chunkData, PaletteType paletteType, String namespacedID) {
        Integer index;
        Palette palette;

        if (paletteType == PaletteType.BLOCKS) {
            palette = chunkData.getBlocksPalette();
        } else if (paletteType == PaletteType.BIOMES) {
            palette = chunkData.getBiomesPalette();
        } else if (paletteType == PaletteType.CROPS_SEEDS) {
            palette = chunkData.getCropsSeedsPalette();
        } else {
            throw new RuntimeException("Unknown palette! " + paletteType);
        }

        if (palette != null) {
            // Both the findKey lookup and the loop that follows search the entries for the id. On
            // a match, the loop's hit is the index kept.
            index = (Integer) CollectionUtils.findKey((Map) palette.getEntries(), namespacedID);

            for (Map.Entry<Integer, String> entry : ((Map<Integer, String>) palette.getEntries()).entrySet()) {
                if (entry.getValue().equals(namespacedID)) {
                    index = entry.getKey();
                    break;
                }
            }

            // A new id gets entryCount + 1, at least 1. For example, a palette with entries 1 and
            // 2 gives 3, and an empty palette gives 1. Indexes stay contiguous from 1 as long as
            // entries are only added here.
            if (index == null) {
                index = Math.max(1, palette.entryCount() + 1);
                addPaletteEntry(paletteType, palette, index, namespacedID, null);
            }

        } else {
            index = 1;
            palette = Palette.create();
            addPaletteEntry(paletteType, palette, index, namespacedID, chunkData);
        }

        return index;
    }

    /**
     * Marks the region dirty before the entry is written, so a new palette entry is saved with the
     * next dirty save.
     */
    private void addPaletteEntry(PaletteType paletteType, Palette palette, Integer nextIndex, String namespacedID, @Nullable ChunkData chunkData) {
        dirty.set(true);
        palette.putEntry(nextIndex, namespacedID);
        if (chunkData != null) {
            if (paletteType == PaletteType.BLOCKS) {
                chunkData.setBlocksPalette(palette);
            } else if (paletteType == PaletteType.BIOMES) {
                chunkData.setBiomesPalette(palette);
            } else if (paletteType == PaletteType.CROPS_SEEDS) {
                chunkData.setCropsSeedsPalette(palette);
            } else {
                throw new RuntimeException("Unknown palette! " + paletteType);
            }
        }
    }

    /**
     * Stored in the record's song field. The chunk and both record levels are created as needed.
     */
    public void setBlockStringData(Block block, String data) {
        dirty.set(true);
        getOrCreateCustomBlockData(block).setSong(data);
    }

    public void setBlockStringData(int chunkX, int chunkZ, int x, int y, int z, String data) {
        dirty.set(true);
        getOrCreateCustomBlockData(chunkX, chunkZ, x, y, z).setSong(data);
    }

    @Nullable
    public String getBlockStringData(Block block) {
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        if (customBlockData == null) return null;
        return customBlockData.getSong();
    }

    @Nullable
    public String getCropSeedType(Block block) {
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        if (customBlockData == null) return null;
        int cropSeedTypeIndex = customBlockData.getCropSeedId();
        if (cropSeedTypeIndex == 0) return null;
        ChunkData chunkData = loadExistingChunk(block.getX() >> 4, block.getZ() >> 4);
        if (chunkData == null) return null;
        return getPaletteEntry(chunkData, PaletteType.CROPS_SEEDS, cropSeedTypeIndex);
    }

    public void setCropSeedType(Block block, String namespacedID) {
        dirty.set(true);
        // The chunk is fetched before the palette lookup, so the index comes from the same cached
        // ChunkData that holds the block's record.
        ChunkData chunkData = getOrCreateChunk(block.getX() >> 4, block.getZ() >> 4);
        int cropSeedTypeIndex = getPaletteIndex(chunkData, PaletteType.CROPS_SEEDS, namespacedID);
        CustomBlockData2 customBlockData = getOrCreateCustomBlockData(block);
        customBlockData.setCropSeedId(cropSeedTypeIndex);
    }

    public void setCropSeedType(int chunkX, int chunkZ, int x, int y, int z, String namespacedID) {
        dirty.set(true);
        ChunkData chunkData = getOrCreateChunk(chunkX, chunkZ);
        int cropSeedTypeIndex = getPaletteIndex(chunkData, PaletteType.CROPS_SEEDS, namespacedID);
        CustomBlockData2 customBlockData = getOrCreateCustomBlockData(chunkX, chunkZ, x, y, z);
        customBlockData.setCropSeedId(cropSeedTypeIndex);
    }

    @Nullable
    public String getCustomBlockIdIfEnabled(Block block) {
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        if (customBlockData == null) return null;
        if (!customBlockData.isOtherPluginCustomBlock()) return null;
        return getCustomBlockId(block);
    }

    public void setCustomBlockId(Block block, String namespacedID) {
        // setBlockType replaces the block's record with a fresh one holding only the type index.
        // Every custom property stored before is dropped, and a new custom record is then created
        // carrying only the flag.
        setBlockType(block, namespacedID);
        getOrCreateCustomBlockData(block).setIsOtherPluginCustomBlock(true);
    }

    public List getChunkCustomBlockIds(Chunk bukkitChunk) {
        List<String> customBlocksIds = new ArrayList();
        // hasChunk and getExistingChunk both go through loadChunk. Only records whose flag value
        // is true and whose type index is non-zero are listed. Each block contributes one entry,
        // so an id repeats once per block, and a chunk without records gives an empty list rather
        // than null.
        if (!hasChunk(bukkitChunk)) return customBlocksIds;
        ChunkData chunkData = getExistingChunk(bukkitChunk);
        if (chunkData == null) return customBlocksIds;
        for (Map.Entry<String, BlockData2> blockEntry : chunkData.getBlock().entrySet()) {
            CustomBlockData2 customBlockData = blockEntry.getValue().getAdditionalProperties();
            if (customBlockData != null && customBlockData.isOtherPluginCustomBlock()) {
                int blockTypeIndex = blockEntry.getValue().getBlockId();
                if (blockTypeIndex != 0) {
                    String namespacedIdBlockType = getBlockPaletteEntry(chunkData, blockTypeIndex);
                    customBlocksIds.add(namespacedIdBlockType);
                }
            }
        }

        return customBlocksIds;
    }

    @Nullable
    public List getAllBlocksLocationsList(Chunk bukkitChunk) {
        // Returns null when the chunk has no stored record. Otherwise it lists every record with a
        // non-zero type index, whatever its flag, as locations in this cache's world.
        if (!hasChunk(bukkitChunk)) return null;
        ChunkData chunkData = getExistingChunk(bukkitChunk);
        if (chunkData == null) return null;
        List<Location> locations = new ArrayList();

        for (Map.Entry<String, BlockData2> blockEntry : chunkData.getBlock().entrySet()) {
            int blockTypeIndex = blockEntry.getValue().getBlockId();
            if (blockTypeIndex != 0) {
                locations.add(toLocation(this.world, bukkitChunk, blockEntry.getKey()));
            }
        }

        return locations;
    }

    @Nullable
    public Map getAllBlocksLocations(Chunk bukkitChunk) {
        // Same selection as getAllBlocksLocationsList, mapping each location to the id found in
        // the chunk's BLOCKS palette.
        if (!hasChunk(bukkitChunk)) return null;
        ChunkData chunkData = getExistingChunk(bukkitChunk);
        if (chunkData == null) return null;
        Map<Location, String> locations = new HashMap();
        for (Map.Entry<String, BlockData2> blockEntry : chunkData.getBlock().entrySet()) {
            int blockTypeIndex = blockEntry.getValue().getBlockId();
            if (blockTypeIndex != 0) {
                String namespacedIdBlockType = getBlockPaletteEntry(chunkData, blockTypeIndex);
                locations.put(toLocation(this.world, bukkitChunk, blockEntry.getKey()), namespacedIdBlockType);
            }
        }
        return locations;
    }

    public void forEachBlock(Chunk bukkitChunk, BiConsumer<String, Location> consumer) {
        // The consumer receives the palette id first and the location second, once for each record
        // with a non-zero type index.
        if (!hasChunk(bukkitChunk)) return;
        ChunkData chunkData = getExistingChunk(bukkitChunk);
        if (chunkData == null) return;
        for (Map.Entry<String, BlockData2> blockEntry : chunkData.getBlock().entrySet()) {
            int blockTypeIndex = blockEntry.getValue().getBlockId();
            if (blockTypeIndex != 0) {
                consumer.accept(getBlockPaletteEntry(chunkData, blockTypeIndex), toLocation(this.world, bukkitChunk, blockEntry.getKey()));
            }
        }
    }

    @Nullable
    public String getBlockVariantIndex(Block block) {
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        if (customBlockData == null) return null;
        int variantIndex = customBlockData.getRealBiomeId();
        if (variantIndex == 0) return null;
        ChunkData chunkData = loadExistingChunk(block.getX() >> 4, block.getZ() >> 4);
        if (chunkData == null) return null;
        return getBlockPaletteEntry(chunkData, variantIndex);
    }

    public void setBlockId(Block block, String namespacedID) {
        setBlockId(block.getX() >> 4, block.getZ() >> 4, block.getX(), block.getY(), block.getZ(), namespacedID);
    }

    /**
     * Writes a BLOCKS palette index into the custom record's realBiomeId field. The block record's
     * own type index is left as it is.
     */
    public void setBlockId(int chunkX, int chunkZ, int x, int y, int z, String namespacedID) {
        dirty.set(true);
        ChunkData chunkData = getOrCreateChunk(chunkX, chunkZ);
        int variantIndex = getBlockPaletteIndex(chunkData, namespacedID);
        CustomBlockData2 customBlockData = getOrCreateCustomBlockData(chunkX, chunkZ, x, y, z);
        customBlockData.setRealBiomeId(variantIndex);
    }

    @Nullable
    public Byte getBlockByte(Block block) {
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        if (customBlockData == null) return null;
        return (byte) customBlockData.getInstrument();
    }

    /**
     * Stores the note block instrument id of the block.
     */
    public void setNoteId(Block block, byte instrumentId) {
        dirty.set(true);
        getOrCreateCustomBlockData(block).setInstrument(instrumentId);
    }

    /**
     * The default applies only when the block has no custom record. A record without an instrument
     * set returns whatever getInstrument yields.
     */
    public byte getBlockByteOrDefault(Block block, byte def) {
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        if (customBlockData == null) return def;
        return (byte) customBlockData.getInstrument();
    }

    /**
     * setBlockIntData and setBlockExtra both write the fireAge field, so each overwrites the
     * other's value.
     */
    public void setBlockIntData(Block block, int customID) {
        dirty.set(true);
        CustomBlockData2 customBlockData = getOrCreateCustomBlockData(block);
        customBlockData.setFireAge(customID);
    }

    public void setBlockIntData(int chunkX, int chunkZ, int x, int y, int z, int customID) {
        dirty.set(true);
        CustomBlockData2 customBlockData = getOrCreateCustomBlockData(chunkX, chunkZ, x, y, z);
        customBlockData.setFireAge(customID);
    }

    @Nullable
    public Integer getBlockIntData(Block block) {
        // hasFireAge distinguishes "never set" (null) from a stored 0.
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        if (customBlockData == null) return null;
        return customBlockData.hasFireAge() ? customBlockData.getFireAge() : null;
    }

    public void setBlockExtra(Block block, int extra) {
        dirty.set(true);
        CustomBlockData2 customBlockData = getOrCreateCustomBlockData(block);
        customBlockData.setFireAge(extra);
    }

    public void setBlockExtra(int chunkX, int chunkZ, int x, int y, int z, int extra) {
        dirty.set(true);
        CustomBlockData2 customBlockData = getOrCreateCustomBlockData(chunkX, chunkZ, x, y, z);
        customBlockData.setFireAge(extra);
    }

    public boolean isBlockFlagSet(Block block) {
        CustomBlockData2 customBlockData = getCustomBlockData(block);
        if (customBlockData == null) return false;
        return customBlockData.isOtherPluginCustomBlock();
    }

    public void setBlockFlag(Block block, boolean flag) {
        setBlockFlag(block.getX() >> 4, block.getZ() >> 4, block.getX(), block.getY(), block.getZ(), flag);
    }

    public void setBlockFlag(int chunkX, int chunkZ, int x, int y, int z, boolean flag) {
        dirty.set(true);
        CustomBlockData2 customBlockData = getOrCreateCustomBlockData(chunkX, chunkZ, x, y, z);
        customBlockData.setIsOtherPluginCustomBlock(flag);
    }

    /**
     * Replaces the block's record with a new one carrying only the type index, dropping any custom
     * properties the block had. The id is added to the chunk's BLOCKS palette when it is new.
     */
    public void setBlockType(int chunkX, int chunkZ, int x, int y, int z, String namespacedID) {
        dirty.set(true);
        ChunkData chunkData = getOrCreateChunk(chunkX, chunkZ);
        int blockTypeIndex = getBlockPaletteIndex(chunkData, namespacedID);
        BlockData2 blockData = BlockData2.newInstance().setBlockId(blockTypeIndex);
        chunkData.putBlock(getBlockKey(x, y, z), blockData);
    }

    public void setBlockType(Chunk bukkitChunk, int x, int y, int z, String namespacedID) {
        setBlockType(bukkitChunk.getX(), bukkitChunk.getZ(), x, y, z, namespacedID);
    }

    public void setBlockType(Block block, String namespacedID) {
        setBlockType(block.getChunk(), block.getX(), block.getY(), block.getZ(), namespacedID);
    }

    public void setBlockType(Location location, String namespacedID) {
        setBlockType(location.getChunk(), location.getBlockX(), location.getBlockY(), location.getBlockZ(), namespacedID);
    }

    /**
     * Does nothing when the chunk has no stored record. Otherwise it marks the region dirty, even
     * when no record existed for this block.
     */
    public void removeBlockData(Chunk bukkitChunk, int x, int y, int z) {
        ChunkData chunkData = getExistingChunk(bukkitChunk);
        if (chunkData == null) return;
        dirty.set(true);
        chunkData.removeBlock(getBlockKey(x, y, z));
    }

    public void removeBlockData(Block block) {
        removeBlockData(block.getChunk(), block.getX(), block.getY(), block.getZ());
    }
    public void removeBlock(Block block, boolean restoreRealBlock) {
        removeBlock(block, restoreRealBlock, false);
    }

    /**
     * The world block is restored through BlockManager before the record is removed.
     */
    public void removeBlock(Block block, boolean restoreRealBlock, boolean instantlyRemove) {
        if (restoreRealBlock) {
            BlockManager.getInstance().restoreRealBlock(block, instantlyRemove);
        }
        removeBlockData(block.getChunk(), block.getX(), block.getY(), block.getZ());
    }

    /**
     * Empties the chunk's block map but keeps its palettes, so indexes already handed out stay
     * valid for later writes.
     */
    public void clearChunkBlocks(Chunk bukkitChunk) {
        ChunkData chunkData = getExistingChunk(bukkitChunk);
        if (chunkData == null) return;
        dirty.set(true);
        chunkData.getBlock().clear();
    }

    /**
     * Replaces any previous inventory with serialized copies of the given items. An empty list
     * stores an empty inventory rather than clearing it. Every element must be an ItemStack or the
     * cast throws.
     */
    public void setBlockItems(Block block, List items) {
        dirty.set(true);
        Inventory2 inventory = Inventory2.create();
        inventory.setItems(new ArrayList());

        for (int i = 0; i < items.size(); ++i) {
            inventory.getItems().add(NItem.bukkitItemToCompoundStr((ItemStack) items.get(i)));
        }

        getOrCreateCustomBlockData(block).setInventory(inventory);
    }

    public void setBlockItem(Block block, ItemStack item) {
        setBlockItem(block.getX() >> 4, block.getZ() >> 4, block.getX(), block.getY(), block.getZ(), item);
    }

    /**
     * Stores an inventory holding exactly this one item, replacing whatever was stored before.
     */
    public void setBlockItem(int chunkX, int chunkZ, int x, int y, int z, ItemStack item) {
        dirty.set(true);
        Inventory2 inventory = Inventory2.create();
        inventory.setItems(new ArrayList());
        inventory.getItems().add(NItem.bukkitItemToCompoundStr(item));
        getOrCreateCustomBlockData(chunkX, chunkZ, x, y, z).setInventory(inventory);
    }

    /**
     * Read-only lookups, so a block without a record is left without one and the region stays
     * clean.
     */
    public void clearBlockItems(Block block) {
        BlockData2 blockData = getBlockDataOf(block);
        if (blockData == null) return;
        CustomBlockData2 customBlockData = blockData.getAdditionalProperties();
        if (customBlockData == null) return;
        dirty.set(true);
        customBlockData.clearInventory();
    }

    // Static helpers

    public static String getChunkKey(Chunk bukkitChunk) {
        return toChunkKey(bukkitChunk.getX(), bukkitChunk.getZ());
    }

    public static String toChunkKey(int chunkX, int chunkZ) {
        // e.g. chunk (3, -2) gives "3.-2"; parseChunkKey reverses this format.
        return chunkX + "." + chunkZ;
    }

    public static String chunkKeyOfBlock(int blockX, int blockZ) {
        // e.g. block (-1, 33) lies in chunk (-1, 2) and gives "-1.2".
        return (blockX >> 4) + "." + (blockZ >> 4);
    }

    private static String getBlockKey(int x, int y, int z) {
        // Masking keeps x and z in 0..15 for negative coordinates too, since -1 & 0xF = 15, while
        // y is kept whole. For example, block (-1, 64, 18) gives "15.64.2".
        return (x & 0xF) + "." + y + "." + (z & 0xF);
    }

    /**
     * Inverse of getBlockKey: the text is split at the first and the last dot, and a negative y
     * parses because its minus sign is not a dot. For example, "15.64.2" in chunk (-1, 1) gives
     * (-1, 64, 18).
     */
    private static Location toLocation(World world, Chunk bukkitChunk, String relativeBlockKey) {
        int xEnd = relativeBlockKey.indexOf('.');
        int yEnd = relativeBlockKey.lastIndexOf('.');
        int x = Integer.parseInt(relativeBlockKey.substring(0, xEnd));
        int y = Integer.parseInt(relativeBlockKey.substring(xEnd + 1, yEnd));
        int z = Integer.parseInt(relativeBlockKey.substring(yEnd + 1));
        return new Location(world, (double) (bukkitChunk.getX() * 16 + x), (double) y, (double) (bukkitChunk.getZ() * 16 + z));
    }

    /**
     * Combines the values exactly as java.util.Objects.hash(world, regionX, regionZ) would,
     * starting from 1 and multiplying by 31 at each step. Distinct regions can still share a
     * value.
     */
    public static int getRegionHash(World world, int regionX, int regionZ) {
        byte seed = 1;
        int hash = 31 * seed + world.hashCode();
        hash = 31 * hash + regionX;
        hash = 31 * hash + regionZ;
        return hash;
    }

    public static int getRegionHashOfChunk(World world, int chunkX, int chunkZ) {
        byte seed = 1;
        int hash = 31 * seed + world.hashCode();
        // A region spans 32 chunks per axis, so >> 5 maps chunk coordinates to region coordinates.
        // Chunk -1 falls in region -1 and chunk 40 in region 1, which makes the result equal
        // getRegionHash for the containing region.
        hash = 31 * hash + (chunkX >> 5);
        hash = 31 * hash + (chunkZ >> 5);
        return hash;
    }

    public static int getChunkRegionHash(Chunk bukkitChunk) {
        return getRegionHashOfChunk(bukkitChunk.getWorld(), bukkitChunk.getX(), bukkitChunk.getZ());
    }

    public void save() {
        saveRegion(true);
    }

    /**
     * The header is saved first whenever it exists, even if no chunk is cached. With closeAfter,
     * the finally block closes storage on every path, including the early returns and a failed
     * write.
     */
    public void saveRegion(boolean closeAfter) {
        try {
            lock.lock();
            if (header != null)
                header.save();
            // No cached chunks means nothing to write.
            if (storage.cache.isEmpty()) return;
            // A clean region has nothing new to write, so its cached chunks are just dropped from
            // memory. Later lookups load them again from the file.
            if (!dirty.get()) {
                storage.cache.clear();
                return;
            }
            // dirty is cleared before writing. A failed write marks the region dirty again, so
            // the next save retries it.
            dirty.set(false);
            Stopwatch stopwatch = new Stopwatch();
            // The "Saving" line is only logged when every save is to be logged, because the
            // elapsed time is not yet known here.
            if (ItemsAdderSettings.logBlockSaveLoad && ItemsAdderSettings.logBlockSaveLoadMinMs == 0) {
                PluginLogger.log("Saving region " + describe());
            }
            storage.flush(closeAfter, closeAfter);
            if (ItemsAdderSettings.logBlockSaveLoad) {
                long elapsed = stopwatch.getElapsedTotal();
                if (elapsed >= ItemsAdderSettings.logBlockSaveLoadMinMs)
                    PluginLogger.log("Saved " + storage.cache.size() + " chunks of " + fileName + " region in " + elapsed + "ms | " + describe());
            }
        } catch (IOException err) {
            dirty.set(true);
            PluginLogger.error("Failed to save region '" + regionX + "," + regionZ + "' | " + describe(), err);
        } finally {
            if (closeAfter) closeStorage();
            lock.unlock();
        }
    }

    /**
     * The first expired chunk triggers a full saveRegion(false) before anything is dropped, so
     * pending changes are written while the chunk is still cached. Later expired chunks in the
     * same pass rely on that one save. The return value is the number of chunks evicted.
     */
    public int removeExpiredChunks() {
        int removed = 0;
        boolean hasSaved = false;
        for (Iterator iterator = this.storage.cache.entrySet().iterator(); iterator.hasNext(); ) {
            String chunkKey = (String) ((Map.Entry) iterator.next()).getKey();
            if (isChunkExpired(chunkKey)) {
                ++removed;
                if (!hasSaved) {
                    if (ItemsAdderSettings.logBlockSaveLoad)
                        PluginLogger.log(ChatColor.AQUA + chunkKey + " is expired, so I save the whole region " + describe());
                    saveRegion(false);
                    hasSaved = true;
                }
                iterator.remove();
                evictChunk(chunkKey);
                if (ItemsAdderSettings.logBlockSaveLoad)
                    PluginLogger.log(ChatColor.GREEN + "---- " + chunkKey + " is expired, removed it from cache " + describe());
            }
        }
        return removed;
    }

    /**
     * <p>Saves and closes the region if it has been idle, otherwise removes its expired chunks</p>
     *
     * @return SAVED if the region was unloaded, SAVED_CHUNK otherwise
     */
    public UnloadResult saveAndUnloadIfIdle() {
        // An idle region is saved and closed in one step; otherwise only its expired chunks are
        // saved and evicted.
        if (isIdle()) { // No activity on this region, so I close it
            saveRegion(true);
            if (ItemsAdderSettings.logBlockSaveLoad)
                PluginLogger.log("Unloaded and saved region " + describe());
            closeStorage();
            return UnloadResult.SAVED;
        }
        int removed = removeExpiredChunks();
        // The removed count only decides whether a log line is written; the return value is the
        // same either way.
        if (removed > 0) {
            if (ItemsAdderSettings.logBlockSaveLoad)
                PluginLogger.log("Saved region (" + removed + " chunks) " + describe());
            return UnloadResult.SAVED_CHUNK;
        }
        return UnloadResult.SAVED_CHUNK;
    }

    /**
     * Splits a chunk key back into its coordinates, e.g. "3.-2" gives {3, -2}.
     */
    private int[] parseChunkKey(String s) {
        String[] parts = s.split("\\.");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    public void removeChunk(Chunk bukkitChunk) {
        evictChunk(getChunkKey(bukkitChunk));
    }

    /**
     * Writes nothing itself. removeExpiredChunks saves the region before calling it.
     */
    public void evictChunk(String chunkKey) {
        storage.remove(chunkKey);
    }

    /**
     * The world folder's absolute path is cut from the file's absolute path, leaving the file's
     * location relative to the world for log lines.
     */
    public String describe() {
        return world.getName() + " -> " + storage.file.getAbsolutePath().replace(world.getWorldFolder().getAbsolutePath(), "");
    }

    public int getChunkCount() {
        return storage.cache.size();
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSizeText() {
        // FileUtils.byteCountToDisplaySize rounds down to whole units, e.g. 1536 bytes shows as "1
        // KB".
        return FileUtils.byteCountToDisplaySize(storage.file.length());
    }

    public void closeStorage() {
        storage.close();
    }

    public boolean isIdle() {
        // True only once more than 60 seconds have passed since the last touch. Every loadChunk
        // call touches the region, including cache hits, as does the constructor.
        return System.currentTimeMillis() - lastTouchMillis > EXPIRY_MS;
    }

    void touch() {
        lastTouchMillis = System.currentTimeMillis();
    }

    public boolean isChunkExpired(String chunkKey) {
        // A chunk with no recorded access is never expired, and one accessed within the last 60
        // seconds is kept. Beyond that, it expires only when the world no longer has it loaded: a
        // chunk last read 90 seconds ago but still loaded stays cached.
        Long lastAccess = (Long) chunkAccessTimes.get(chunkKey);
        if (lastAccess == null) return false; // Never accessed
        if (System.currentTimeMillis() - lastAccess < EXPIRY_MS)
            return false; // Accessed recently
        int[] coords = parseChunkKey(chunkKey);
        boolean chunkLoaded = world.isChunkLoaded(coords[0], coords[1]);
        // If chunk is not loaded, its expired
        return !chunkLoaded;
    }

    /**
     * Refreshes both clocks together, so any access to a chunk also keeps the whole region from
     * going idle.
     */
    void markChunkAccessed(String chunkKey) {
        this.touch();
        chunkAccessTimes.put(chunkKey, System.currentTimeMillis());
    }

}
