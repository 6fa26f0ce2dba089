/*
 * Connects plugin code to the server's internal world and registry classes. It decides whether a
 * world is handled, using a force flag or Paper's per-world anti-xray setting. It scans loaded
 * chunk sections for air below the surface, or for note block, chorus plant, mushroom block and
 * tripwire positions, and it resolves biome keys. It also injects jukebox songs into the live
 * registry. The scans compare against block states and predicates that the static initializer
 * builds once, and they use section palettes to skip sections before walking 16×16×16 positions.
 * Song injection unfreezes the registry, registers the songs and refreezes it, in that order.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import io.papermc.paper.configuration.WorldConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.craftbukkit.CraftChunk;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.block.data.CraftBlockData;
import org.jetbrains.annotations.Nullable;

/**
 * Implements WorldBridge on top of CraftBukkit and server internals. All shared state is static
 * and filled once by the static initializer below, so every instance sees the same predicates and
 * block sets.
 */
public class XrayBlockFinder implements WorldBridge {
    /**
     * Matches only the exact default cave-air state through equals, unlike noteBlockPredicate,
     * which matches any state of its block. It is used with section.maybeHas to rule out sections
     * before a scan.
     */
    static Predicate<BlockState> caveAirPredicate;
    /**
     * The Block fields are compared with == in scanSectionForBlocks and listNearbyEntities, which
     * relies on the block registry holding one shared Block instance per block type.
     */
    static Block caveAirBlock;
    static Predicate<BlockState> airPredicate;
    static Block airBlock;
    static Predicate<BlockState> voidAirPredicate;
    static Block voidAirBlock;
    /**
     * Compares the block rather than the state, so a note block with any instrument or note value
     * matches.
     */
    static Predicate<BlockState> noteBlockPredicate;
    static Block noteBlock;

    /**
     * These two sets list the same six materials. The predicates feed the per-section maybeHas
     * pre-check in listChunkEntities, and hiddenBlocks does the per-position test, so a change to
     * one set needs the same change to the other.
     */
    private static final HashSet<Predicate<BlockState>> hiddenBlockPredicates = new HashSet<>();
    private static final HashSet<Block> hiddenBlocks = new HashSet<>();

    /**
     * Stays null when Paper's config flag is off or the lookup fails, and supportsWorld treats
     * null as unsupported.
     */
    static Method paperConfigMethod;

    static {
        // The paperConfig() lookup runs only when PaperFlags reports the config exists. A failed
        // lookup is logged and leaves the field null instead of failing class loading.
        if (PaperFlags.HAS_PAPER_CONFIG) {
            try {
                paperConfigMethod = ServerLevel.class.getMethod("paperConfig");
            } catch (NoSuchMethodException e) {
                PluginLogger.error("Failed to get ServerLevel#paperConfig() method.", e);
            }
        }

        // Each material goes from Bukkit BlockData to CraftBlockData to an internal BlockState.
        // The lambda captures that one default state, so later calls compare against it.
        BlockState caveAirState = ((CraftBlockData)Bukkit.createBlockData(Material.CAVE_AIR)).getState();
        caveAirBlock = caveAirState.getBlock();
        caveAirPredicate = s -> Objects.equals(s, caveAirState);

        BlockState airState = ((CraftBlockData)Bukkit.createBlockData(Material.AIR)).getState();
        airBlock = airState.getBlock();
        airPredicate = s -> Objects.equals(s, airState);

        BlockState voidAirState = ((CraftBlockData)Bukkit.createBlockData(Material.VOID_AIR)).getState();
        voidAirBlock = voidAirState.getBlock();
        voidAirPredicate = s -> Objects.equals(s, voidAirState);

        BlockState noteBlockState = ((CraftBlockData)Bukkit.createBlockData(Material.NOTE_BLOCK)).getState();
        noteBlock = noteBlockState.getBlock();
        noteBlockPredicate = s -> (noteBlock).equals(s.getBlock());

        hiddenBlockPredicates.addAll(Arrays.asList(
                blockPredicate(Material.NOTE_BLOCK),
                blockPredicate(Material.CHORUS_PLANT),
                blockPredicate(Material.BROWN_MUSHROOM_BLOCK),
                blockPredicate(Material.RED_MUSHROOM_BLOCK),
                blockPredicate(Material.MUSHROOM_STEM),
                blockPredicate(Material.TRIPWIRE)));

        hiddenBlocks.addAll(Arrays.asList(
                blockOf(Material.NOTE_BLOCK),
                blockOf(Material.CHORUS_PLANT),
                blockOf(Material.BROWN_MUSHROOM_BLOCK),
                blockOf(Material.RED_MUSHROOM_BLOCK),
                blockOf(Material.MUSHROOM_STEM),
                blockOf(Material.TRIPWIRE)));
    }

    /**
     * Resolves the Block once, and the returned lambda compares each tested state's block with it,
     * so every state of that block matches.
     */
    private static Predicate<BlockState> blockPredicate(Material material) {
        Block block = blockOf(material);

        return s -> block.equals(s.getBlock());
    }

    /**
     * Casts to CraftChunk, asks for the handle at FULL status and casts the result to LevelChunk.
     * Every scan in this class reaches chunk sections through this method.
     */
    public static LevelChunk getLevelChunk(Chunk chunk) {
        return (LevelChunk) ((CraftChunk) chunk).getHandle(ChunkStatus.FULL);
    }

    /**
     * Follows the same BlockData-to-state path as the initializer and creates fresh BlockData on
     * each call. Here it is only called while the static sets are built.
     */
    private static Block blockOf(Material material) {
        return ((CraftBlockData) Bukkit.createBlockData(material)).getState().getBlock();
    }

    @Override
    public boolean supportsWorld(World world) {
        // Main.forceAntiXray wins over everything else, including servers without Paper's config.
        if (Main.forceAntiXray) {
            return true;
        }

        if (!PaperFlags.HAS_PAPER_CONFIG) {
            return false;
        }

        if (paperConfigMethod == null) {
            return false;
        }

        // Any failure in the reflective invoke or in the cast to WorldConfiguration is printed,
        // and the world is then reported unsupported.
        ServerLevel serverLevel = ((CraftWorld) world).getHandle();
        try {
            // reads Paper's per-world anti-xray setting through the reflected paperConfig() method
            Object paperConfig = paperConfigMethod.invoke(serverLevel);

            return ((WorldConfiguration) paperConfig).anticheat.antiXray.enabled;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Collects blocks that are air, cave air or void air at or below their column's WORLD_SURFACE
     * height, going section by section from the lowest index upward. Only sections lying fully
     * inside minY..maxY are scanned. Scanning stops after the first scanned section that lies
     * above the surface of every column.
     */
    @Override
    public List<org.bukkit.block.Block> listChunkBlocks(Chunk chunk, int minY, int maxY) {
        World world = chunk.getWorld();

        LevelChunk levelChunk = getLevelChunk(chunk);
        LevelChunkSection[] sections = levelChunk.getSections();

        // Multiplying chunk coordinates by 16 gives the world X and Z of the chunk's corner. For
        // example, chunk -3 gives -48, and the scan covers -48 to -33.
        int startX = chunk.getX() << 4;
        int startZ = chunk.getZ() << 4;

        List<org.bukkit.block.Block> blocks = new ArrayList<>();

        for (int y = 0; y < sections.length; y++) {
            LevelChunkSection section = sections[y];
            // Null or all-air sections are skipped before anything else. An all-air section is
            // never scanned, so pure sky sections add nothing and never trigger the early stop.
            if (section == null || section.hasOnlyAir()) {
                continue;
            }

            // Section index 0 is the lowest section, and getSectionYFromSectionIndex adds the
            // level's lowest section Y. In a world whose lowest section is -4, index 0 starts at Y
            // -64 and index 5 at Y 16.
            int realY = levelChunk.level.getSectionYFromSectionIndex(y) << 4;

            // check minY and maxY
            if (realY < minY || realY > maxY || (realY + 16) > maxY) {
                // A section is kept only when minY <= realY and realY + 16 <= maxY. With minY 0
                // and maxY 64, the sections at 0, 16, 32 and 48 pass, while the one at 64 does
                // not.
                continue;
            }

            // A section whose palette may hold none of the three air states cannot yield results,
            // so it is skipped without reading its 4096 positions.
            if (!section.maybeHas(caveAirPredicate) && !section.maybeHas(airPredicate) && !section.maybeHas(voidAirPredicate)) {
                continue;
            }

            // A true result means this section sits above the surface in every column. Later
            // indices are higher still, so the method returns what it has collected so far.
            if (scanSectionForBlocks(world, levelChunk, startX, startZ, blocks, section, realY)) {
                return blocks;
            }
        }

        return blocks;
    }

    /**
     * Walks every position in the section, column by column, and appends a Bukkit block for each
     * air-type block whose Y is at or below its column's WORLD_SURFACE height. It returns true
     * only if the section base realY was above the surface height in all 256 columns.
     */
    private boolean scanSectionForBlocks(World world, LevelChunk levelChunk, int startX, int startZ, List<org.bukkit.block.Block> blocks, LevelChunkSection section, int realY) {
        // Starts true and can only turn false.
        boolean aboveSurface = true;
        for (int x = startX; x < startX + 16; x++) {
            for (int z = startZ; z < startZ + 16; z++) {
                for (int y = realY; y < realY + 16; y++) {
                    // The height is read for the current column (x, z). The section counts as
                    // above the surface only if its base Y is above the height of every column.
                    int surfaceY = levelChunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);

                    // A single column with realY <= surfaceY clears the flag. For example, realY
                    // 80 with one column at height 85 keeps the caller scanning.
                    if (realY <= surfaceY) {
                        aboveSurface = false;
                    }
                    // Positions above their column's surface height are not collected.
                    if (y > surfaceY) {
                        continue;
                    }

                    // Masking with 15 turns world coordinates into section coordinates 0..15,
                    // negative values included. For example, x -48 gives 0 and x -33 gives 15.
                    BlockState state = section.getBlockState((x) & 15, (y) & 15, (z) & 15);
                    Block block = state.getBlock();

                    // The test is by block, so any state of these three blocks counts, not only
                    // the default states the predicates use.
                    if (block == caveAirBlock || block == airBlock || block == voidAirBlock) {
                        // Each match creates a Location and resolves a Bukkit Block through the
                        // world API.
                        blocks.add(new Location(world, x, y, z).getBlock());
                    }
                }
            }
        }
        return aboveSurface;
    }

    /**
     * Returns the world position of every note block, chorus plant, brown or red mushroom block,
     * mushroom stem and tripwire in the chunk. It covers all non-empty sections, with no Y limit
     * and no early stop.
     */
    @Override
    public List<Location> listChunkEntities(Chunk chunk) {
        World world = chunk.getWorld();

        LevelChunk levelChunk = getLevelChunk(chunk);
        LevelChunkSection[] sections = levelChunk.getSections();

        int startX = chunk.getX() << 4;
        int startZ = chunk.getZ() << 4;

        List<Location> blocks = new ArrayList<>();

        for (int y = 0; y < sections.length; y++) {
            LevelChunkSection section = sections[y];
            if (section == null || section.hasOnlyAir()) {
                continue;
            }

            int realY = levelChunk.level.getSectionYFromSectionIndex(y) << 4;

            boolean has = false;
            // The loop stops at the first predicate that may match. A true result only lets the
            // section through, and the full scan below still tests each position against
            // hiddenBlocks.
            for (Predicate<BlockState> predicate : hiddenBlockPredicates) {
                if (section.maybeHas(predicate)) {
                    has = true;
                    break;
                }
            }

            if (!has) {
                continue;
            }

            for (int x = startX; x < startX + 16; x++) {
                for (int z = startZ; z < startZ + 16; z++) {
                    for (int cy = realY; cy < realY + 16; cy++) {
                        // cy is the world Y, while cy & 15 is the row inside the section, using
                        // the same masking as scanSectionForBlocks.
                        BlockState state = section.getBlockState((x) & 15, (cy) & 15, (z) & 15);
                        Block block = state.getBlock();

                        // hiddenBlocks.contains matches on the Block, so every state of the six
                        // blocks counts.
                        if (hiddenBlocks.contains(block)) {
                            blocks.add(new Location(world, x, cy, z));
                        }
                    }
                }
            }
        }

        return blocks;
    }

    /**
     * Lists note block positions in the single block column at loc's X and Z, across every section
     * whose palette may contain a note block. Neighbouring columns are not examined.
     */
    @Override
    public List<Location> listNearbyEntities(Location loc) {
        // The chunk holding loc is used, so the masked x and z below index into that same chunk.
        Chunk chunk = loc.getChunk();
        World world = chunk.getWorld();

        LevelChunk levelChunk = getLevelChunk(chunk);
        LevelChunkSection[] sections = levelChunk.getSections();

        // These are block coordinates: a loc X of -0.5 gives block X -1, which masks to local 15.
        int x = loc.getBlockX();
        int z = loc.getBlockZ();

        List<Location> blocks = new ArrayList<>();

        for (int y = 0; y < sections.length; y++) {
            LevelChunkSection section = sections[y];
            if (section == null || section.hasOnlyAir()) {
                continue;
            }

            int realY = levelChunk.level.getSectionYFromSectionIndex(y) << 4;

            // noteBlockPredicate matches any note block state, so a section with note blocks of
            // any pitch passes.
            if (!section.maybeHas(noteBlockPredicate)) {
                continue;
            }

            // Reads 16 positions per passing section, one per Y in the column.
            for (int cy = realY; cy < realY + 16; cy++) {
                BlockState state = section.getBlockState(x & 15, cy & 15, z & 15);
                Block block = state.getBlock();

                if (block == noteBlock) {
                    blocks.add(new Location(world, x, cy, z));
                }
            }


        }

        return blocks;
    }

    /**
     * Returns the biome's ResourceLocation at the block's position. It returns null when the
     * location has no world or when the biome holder has no registry key.
     */
    @Nullable
    @Override
    public Object readBlockData(org.bukkit.block.Block block) {
        Location loc = block.getLocation();
        World world = loc.getWorld();
        if (world == null) return null;
        int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();
        Level serverLevel = ((CraftWorld) world).getHandle();

        // Noise biomes are stored per 4×4×4 cell, so block coordinates are shifted right by 2. The
        // arithmetic shift floors negatives, so x 37 gives 9 and x -1 gives -1.
        Holder<net.minecraft.world.level.biome.Biome> rawBiome = serverLevel.getNoiseBiome(x >> 2, y >> 2, z >> 2);
        final ResourceLocation biome;
        final Optional<ResourceKey<net.minecraft.world.level.biome.Biome>> optional = rawBiome.unwrapKey();
        // A holder without a key yields null instead of a location.
        if (optional.isEmpty()) {
            return null;
        }
        biome = optional.get().location();
        return biome;
    }

    /**
     * Converts a Bukkit NamespacedKey into an internal ResourceLocation with the same namespace
     * and path.
     */
    @Override
    public Object getRegistryEntry(NamespacedKey key) {
        return ResourceLocation.fromNamespaceAndPath(key.getNamespace(), key.getKey());
    }

    /**
     * Turns a biome name into its NamespacedKey. Current names are tried first, in any case, then
     * a table of older names. Null input or an unknown name gives null.
     */
    @Override
    public NamespacedKey parseKey(String input) {
        if (input == null) {
            return null;
        }

        try {
            // The input is upper-cased before lookup, so "plains" and "PLAINS" both resolve. An
            // unknown name throws IllegalArgumentException, which is caught below.
            return Biome.valueOf(input.toUpperCase()).getKey();
        } catch (IllegalArgumentException _ignored) {
            // not a current biome name, try the legacy names below
        }

        Biome biome;
        // The switch matches the input exactly as given, without upper-casing, so legacy names
        // resolve only when written in upper case. Several older names map to the same current
        // biome: MOUNTAINS, EXTREME_HILLS and SMALLER_EXTREME_HILLS all give WINDSWEPT_HILLS.
        switch (input) {
            case "NETHER":
                biome = Biome.NETHER_WASTES;
                break;
            case "TALL_BIRCH_FOREST":
                biome = Biome.OLD_GROWTH_BIRCH_FOREST;
                break;
            case "GIANT_TREE_TAIGA":
                biome = Biome.OLD_GROWTH_PINE_TAIGA;
                break;
            case "GIANT_SPRUCE_TAIGA":
                biome = Biome.OLD_GROWTH_SPRUCE_TAIGA;
                break;
            case "SNOWY_TUNDRA":
                biome = Biome.SNOWY_PLAINS;
                break;
            case "JUNGLE_EDGE":
                biome = Biome.SPARSE_JUNGLE;
                break;
            case "STONE_SHORE":
                biome = Biome.STONY_SHORE;
                break;
            case "MOUNTAINS":
                biome = Biome.WINDSWEPT_HILLS;
                break;
            case "WOODED_MOUNTAINS":
                biome = Biome.WINDSWEPT_FOREST;
                break;
            case "GRAVELLY_MOUNTAINS":
                biome = Biome.WINDSWEPT_GRAVELLY_HILLS;
                break;
            case "SHATTERED_SAVANNA":
                biome = Biome.WINDSWEPT_SAVANNA;
                break;
            case "WOODED_BADLANDS_PLATEAU":
                biome = Biome.WOODED_BADLANDS;
                break;
            case "SKY":
                biome = Biome.THE_END;
                break;
            case "MOUNTAIN_EDGE":
                biome = Biome.WINDSWEPT_HILLS;
                break;
            case "DESERT_LAKES":
                biome = Biome.DESERT;
                break;
            case "TALL_BIRCH_HILLS":
                biome = Biome.OLD_GROWTH_BIRCH_FOREST;
                break;
            case "EXTREME_HILLS":
                biome = Biome.WINDSWEPT_HILLS;
                break;
            case "ICE_FLATS":
                biome = Biome.SNOWY_PLAINS;
                break;
            case "ICE_MOUNTAINS":
                biome = Biome.SNOWY_SLOPES;
                break;
            case "MUSHROOM_ISLAND":
                biome = Biome.MUSHROOM_FIELDS;
                break;
            case "MUSHROOM_ISLAND_SHORE":
                biome = Biome.MUSHROOM_FIELDS;
                break;
            case "BEACHES":
                biome = Biome.BEACH;
                break;
            case "FOREST_HILLS":
                biome = Biome.WINDSWEPT_FOREST;
                break;
            case "SMALLER_EXTREME_HILLS":
                biome = Biome.WINDSWEPT_HILLS;
                break;
            case "STONE_BEACH":
                biome = Biome.STONY_SHORE;
                break;
            case "COLD_BEACH":
                biome = Biome.SNOWY_BEACH;
                break;
            case "ROOFED_FOREST":
                biome = Biome.DARK_FOREST;
                break;
            case "TAIGA_COLD":
                biome = Biome.SNOWY_TAIGA;
                break;
            case "TAIGA_COLD_HILLS":
                biome = Biome.SNOWY_TAIGA;
                break;
            case "REDWOOD_TAIGA":
                biome = Biome.OLD_GROWTH_PINE_TAIGA;
                break;
            case "REDWOOD_TAIGA_HILLS":
                biome = Biome.OLD_GROWTH_PINE_TAIGA;
                break;
            case "EXTREME_HILLS_WITH_TREES":
                biome = Biome.WINDSWEPT_FOREST;
                break;
            case "SAVANNA_ROCK":
                biome = Biome.SAVANNA_PLATEAU;
                break;
            case "MESA":
                biome = Biome.BADLANDS;
                break;
            case "MESA_ROCK":
                biome = Biome.WOODED_BADLANDS;
                break;
            case "MESA_CLEAR_ROCK":
                biome = Biome.BADLANDS;
                break;
            case "HELL":
                biome = Biome.NETHER_WASTES;
                break;
            case "SKY_ISLAND_LOW":
                biome = Biome.SMALL_END_ISLANDS;
                break;
            case "SKY_ISLAND_MEDIUM":
                biome = Biome.END_MIDLANDS;
                break;
            case "SKY_ISLAND_HIGH":
                biome = Biome.END_HIGHLANDS;
                break;
            case "SKY_ISLAND_BARREN":
                biome = Biome.END_BARRENS;
                break;
            case "WARM_DEEP_OCEAN":
                biome = Biome.DEEP_LUKEWARM_OCEAN;
                break;
            case "LUKEWARM_DEEP_OCEAN":
                biome = Biome.DEEP_LUKEWARM_OCEAN;
                break;
            case "COLD_DEEP_OCEAN":
                biome = Biome.DEEP_COLD_OCEAN;
                break;
            case "FROZEN_DEEP_OCEAN":
                biome = Biome.DEEP_FROZEN_OCEAN;
                break;
            case "DEEP_WARM_OCEAN":
                biome = Biome.WARM_OCEAN;
                break;
            case "JUNGLE_HILLS":
                biome = Biome.JUNGLE;
                break;
            case "BIRCH_HILLS":
                biome = Biome.BIRCH_FOREST;
                break;
            case "SWAMP_HILLS":
                biome = Biome.SWAMP;
                break;
            case "SWAMPLAND":
                biome = Biome.SWAMP;
                break;
            case "MUTATED_PLAINS":
                biome = Biome.SUNFLOWER_PLAINS;
                break;
            case "MUTATED_DESERT":
                biome = Biome.DESERT;
                break;
            case "MUTATED_EXTREME_HILLS":
                biome = Biome.WINDSWEPT_GRAVELLY_HILLS;
                break;
            case "MUTATED_FOREST":
                biome = Biome.FLOWER_FOREST;
                break;
            case "MUTATED_TAIGA":
                biome = Biome.TAIGA;
                break;
            case "MUTATED_SWAMPLAND":
                biome = Biome.SWAMP;
                break;
            case "MUTATED_ICE_FLATS":
                biome = Biome.ICE_SPIKES;
                break;
            case "MUTATED_JUNGLE":
                biome = Biome.JUNGLE;
                break;
            case "MUTATED_JUNGLE_EDGE":
                biome = Biome.SPARSE_JUNGLE;
                break;
            case "MUTATED_BIRCH_FOREST":
                biome = Biome.OLD_GROWTH_BIRCH_FOREST;
                break;
            case "MUTATED_BIRCH_FOREST_HILLS":
                biome = Biome.OLD_GROWTH_BIRCH_FOREST;
                break;
            case "DESERT_HILLS":
                biome = Biome.DESERT;
                break;
            case "TAIGA_HILLS":
                biome = Biome.TAIGA;
                break;
            case "BIRCH_FOREST_HILLS":
                biome = Biome.BIRCH_FOREST;
                break;
            case "MUTATED_ROOFED_FOREST":
                biome = Biome.DARK_FOREST;
                break;
            case "MUTATED_TAIGA_COLD":
                biome = Biome.SNOWY_TAIGA;
                break;
            case "MUTATED_REDWOOD_TAIGA":
                biome = Biome.OLD_GROWTH_SPRUCE_TAIGA;
                break;
            case "MUTATED_REDWOOD_TAIGA_HILLS":
                biome = Biome.OLD_GROWTH_SPRUCE_TAIGA;
                break;
            case "MUTATED_EXTREME_HILLS_WITH_TREES":
                biome = Biome.WINDSWEPT_GRAVELLY_HILLS;
                break;
            case "MUTATED_SAVANNA":
                biome = Biome.WINDSWEPT_SAVANNA;
                break;
            case "MUTATED_SAVANNA_ROCK":
                biome = Biome.WINDSWEPT_SAVANNA;
                break;
            case "MUTATED_MESA":
                biome = Biome.ERODED_BADLANDS;
                break;
            case "MUTATED_MESA_ROCK":
                biome = Biome.WOODED_BADLANDS;
                break;
            case "MUTATED_MESA_CLEAR_ROCK":
                biome = Biome.BADLANDS;
                break;
            case "VOID":
                biome = Biome.THE_VOID;
                break;
            // Any name not listed falls through to null, which becomes the method's result.
            default:
                biome = null;
                break;
        }

        if (biome != null) {
            return biome.getKey();
        }

        return null;
    }

    /**
     * Registers the given jukebox songs in the server's
     * jukebox song registry.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void processEntities(List<JukeboxSongConfig> jukeboxSongs) {
        // Finds the Map field at index 5 among MappedRegistry's Map fields, the one the error
        // message calls unregisteredIntrusiveHolders. Because the lookup is by field type and
        // position, the result depends on the declared field order of MappedRegistry.
        Field f_unregisteredIntrusiveHolders = ReflectionUtil.findFieldByTypeIndex(MappedRegistry.class, Map.class, 5);

        if (f_unregisteredIntrusiveHolders == null) {
            throw new RuntimeException("Error injecting blocks: field_unregisteredIntrusiveHolders is null");
        }

        // Looks up the live jukebox song registry of the running server. lookupOrThrow throws if
        // the registry is absent, and the cast assumes the registry is a MappedRegistry.
        @SuppressWarnings("DataFlowIssue")
        MappedRegistry<JukeboxSong> jukeboxSongRegistry = (MappedRegistry<JukeboxSong>) MinecraftServer.getServer().registryAccess().lookupOrThrow(Registries.JUKEBOX_SONG);

        Field f_frozen;
        try {
            // The first boolean field is used as the frozen flag. Clearing it lets register accept
            // new entries after startup.
            f_frozen = ReflectionUtil.findFieldByTypeIndex(MappedRegistry.class, boolean.class, 0);
            if (f_frozen == null) {
                throw new RuntimeException("Error injecting JukeboxSong: field_frozen is null");
            }
            f_frozen.set(jukeboxSongRegistry, false);
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException | NullPointerException e) {
            PluginLogger.warn("Error injecting JukeboxSong: " + e.getMessage());
            throw new RuntimeException(e);
        }

        try {
            // Installs a fresh identity map so that createIntrusiveHolder below has a map to
            // record holders in.
            f_unregisteredIntrusiveHolders.set(jukeboxSongRegistry, new IdentityHashMap<>());
        } catch (Throwable e) {
            throw new RuntimeException("Failed to reset unregisteredIntrusiveHolders", e);
        }

        // The flag is shared across all songs in one call, so the restart warning is logged at
        // most once per call. An AtomicBoolean is used because the lambda cannot reassign a local
        // variable.
        AtomicBoolean modifiedDescription = new AtomicBoolean();

        //noinspection DataFlowIssue
        jukeboxSongs.forEach(jukeboxSong -> {
            try {
                // The same namespace and path become both the registry key and the sound event id.
                ResourceLocation path = ResourceLocation.fromNamespaceAndPath(jukeboxSong.namespace(), jukeboxSong.path());
                ResourceKey<JukeboxSong> songKey = ResourceKey.create(Registries.JUKEBOX_SONG, path);
                // Only the first effect's duration is read. getFirst throws on an empty list,
                // which the catch below wraps in a RuntimeException. An effect with no duration
                // yields 10 seconds.
                Float duration = jukeboxSong.effects().getFirst().duration();
                if (duration == null) {
                    PluginLogger.warn("Jukebox song '" + jukeboxSong.name() + "' does not have a duration set. Defaulting to 10 seconds. This might be a bug.");
                }
                duration = duration == null ? 10F : duration;

                // Songs already registered are not replaced. The existing entry is compared with
                // the configured comparator output, length and description, any difference only
                // triggers the warning, and the return moves on to the next song.
                if (jukeboxSongRegistry.containsKey(songKey)) {
                    if (!modifiedDescription.get()) {
                        final JukeboxSong songInRegistry = jukeboxSongRegistry.get(songKey);
                        if (songInRegistry != null) {
                            // A null comparator output counts as 0 here and when building the
                            // song. A config with no value therefore matches a registered song
                            // whose output is 0.
                            if (songInRegistry.comparatorOutput() != (jukeboxSong.comparatorOutput() == null ? 0 : jukeboxSong.comparatorOutput()) ||
                                    songInRegistry.lengthInSeconds() != duration ||
                                    !songInRegistry.description().equals(ComponentConverter.toNms(jukeboxSong.description()))
                            ) {
                                PluginLogger.warn("Jukebox song '" + jukeboxSong.name() + "' properties changed. Restart the server to apply.");
                                modifiedDescription.set(true);
                            }
                        }
                    }
                    return;
                }

                // Builds the internal song from a direct variable-range sound-event holder, the
                // converted description, the duration in seconds and the comparator output.
                JukeboxSong jukeboxSongNMS = new JukeboxSong(
                    Holder.direct(SoundEvent.createVariableRangeEvent(ResourceKey.create(Registries.SOUND_EVENT, ResourceLocation.fromNamespaceAndPath(jukeboxSong.namespace(), jukeboxSong.path())).location())),
                    (Component) ComponentConverter.toNms(jukeboxSong.description()),
                    duration,
                    jukeboxSong.comparatorOutput() == null ? 0 : jukeboxSong.comparatorOutput()
                );
                // Records an intrusive holder for the new value in the map installed above, before
                // register is called.
                jukeboxSongRegistry.createIntrusiveHolder(jukeboxSongNMS);
                
                // The reference holder returned here is the one whose tags are bound below.
                Holder.Reference<JukeboxSong> holder = jukeboxSongRegistry.register(songKey, jukeboxSongNMS, RegistrationInfo.BUILT_IN);

                // Adding tags
                HashSet<TagKey<JukeboxSong>> tagsToSet = new HashSet<>();
                // Tags are gathered from a fresh direct holder of the same value, not from the
                // registered reference.
                Holder<JukeboxSong> songHolder = Holder.direct(jukeboxSongNMS);

                songHolder.tags().forEach(tagsToSet::add);
                // bindTags is looked up by name first, then as a package-private void method
                // taking a Collection. The song fails if neither lookup finds it, and the lookup
                // is repeated for every song.
                Method m_bindTags = ReflectionUtil.findMethod(Holder.Reference.class, "bindTags", Collection.class);
                if (m_bindTags == null) {
                    m_bindTags = ReflectionUtil.findMethodByModifier(void.class, Holder.Reference.class, AccessModifier.PACKAGE_PRIVATE, Collection.class);
                }
                if (m_bindTags == null) {
                    throw new RuntimeException("Error injecting jukebox song: method_bindTags is null");
                }
                m_bindTags.invoke(holder, tagsToSet);
                PluginLogger.devLog("Injected jukebox song into Minecraft Registry: " + jukeboxSong.name());
            } catch (Throwable th) {
                PluginLogger.warn("Error registering jukebox song '" + jukeboxSong.name() + "'.");
                throw new RuntimeException(th);
            }
        });

        try {
            // Clears the intrusive-holder map now that all songs are registered. Together with
            // refreezing below, this undoes the setup done before the loop.
            f_unregisteredIntrusiveHolders.set(jukeboxSongRegistry, null);
        } catch (IllegalAccessException e) {
            PluginLogger.warn("Failed to reset unregisteredIntrusiveHolders: " + e.getMessage());
            throw new RuntimeException(e);
        }

        try {
            // Refreezes the registry so later register calls are rejected again.
            f_frozen.set(jukeboxSongRegistry, true);
        } catch (IllegalAccessException e) {
            PluginLogger.warn("Failed to freeze registry: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
