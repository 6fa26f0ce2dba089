/*
 * Reads blocks, biomes and anti-xray settings directly from the server's internal chunk and world
 * objects, behind the WorldBridge interface. A static initializer runs once when the class loads.
 * It resolves Paper's per-world config method by reflection and builds the block matchers that all
 * the scan methods share. Each scan turns a Bukkit chunk into its full LevelChunk and walks the
 * sections from index 0 upward. It skips empty sections and sections whose palette cannot hold the
 * wanted blocks, then reads block states by chunk-local coordinates. The remaining methods convert
 * between biome names, Bukkit keys and registry locations.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import io.papermc.paper.configuration.WorldConfiguration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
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
import org.bukkit.craftbukkit.v1_20_R4.CraftChunk;
import org.bukkit.craftbukkit.v1_20_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R4.block.data.CraftBlockData;
import org.jetbrains.annotations.Nullable;

public class NmsAntiXray implements WorldBridge {
    /**
     * Each matcher and block pair is set once in the static block. The air matchers compare a
     * whole BlockState with one captured state. The note block matcher compares only the Block, so
     * it accepts any of that block's states.
     */
    static Predicate caveAirMatcher;
    static Block caveAirBlock;
    static Predicate airMatcher;
    static Block airBlock;
    static Predicate voidAirMatcher;
    static Block voidAirBlock;
    static Predicate noteBlockMatcher;
    static Block noteBlock;
    /**
     * Both sets describe the same six blocks. The predicates serve as cheap per-section palette
     * checks, and the Block set is tested at each position.
     */
    private final static HashSet<Predicate> xrayTriggerMatchers;
    private final static HashSet<Block> xrayBlocks;

    /**
     * Stays null if the server is not Paper or the lookup failed. supportsWorld then returns false
     * unless Orebfuscator is present.
     */
    static Method paperConfigMethod;

    static {
        // A failed lookup is only logged, so class loading still finishes and the matchers below
        // are still built.
        if (ReflectionUtil.isPaperServer()) {
            try {
                paperConfigMethod = ServerLevel.class.getMethod("paperConfig");
            } catch (NoSuchMethodException e) {
                PluginLogger.error("Failed to get ServerLevel#paperConfig() method.", e);
            }
        }

        // Casting the Bukkit block data to CraftBlockData exposes the server BlockState for the
        // material's default data.
        BlockState caveAirState = ((CraftBlockData) Bukkit.createBlockData(Material.CAVE_AIR)).getState();
        caveAirBlock = caveAirState.getBlock();
        caveAirMatcher = (Predicate<BlockState>) (blockState -> Objects.equals(blockState, caveAirState));

        BlockState airState = ((CraftBlockData) Bukkit.createBlockData(Material.AIR)).getState();
        airBlock = airState.getBlock();
        airMatcher = (Predicate<BlockState>) (blockState -> Objects.equals(blockState, airState));

        BlockState voidAirState = ((CraftBlockData) Bukkit.createBlockData(Material.VOID_AIR)).getState();
        voidAirBlock = voidAirState.getBlock();
        voidAirMatcher = (Predicate<BlockState>) (blockState -> Objects.equals(blockState, voidAirState));

        // Only the Block is kept here, because noteBlockMatcher and listNearbyEntities compare
        // blocks, not states.
        noteBlock = ((CraftBlockData) Bukkit.createBlockData(Material.NOTE_BLOCK)).getState().getBlock();
        noteBlockMatcher = (Predicate<BlockState>) (blockState -> noteBlock.equals(blockState.getBlock()));

        xrayTriggerMatchers = new HashSet<>();
        xrayTriggerMatchers.addAll(Arrays.asList(new Predicate[] {
                                blockMatcher(Material.NOTE_BLOCK),
                                blockMatcher(Material.CHORUS_PLANT),
                                blockMatcher(Material.BROWN_MUSHROOM_BLOCK),
                                blockMatcher(Material.RED_MUSHROOM_BLOCK),
                                blockMatcher(Material.MUSHROOM_STEM),
                                blockMatcher(Material.TRIPWIRE)
        }));

        xrayBlocks = new HashSet<>();
        xrayBlocks.addAll(Arrays.asList(new Block[] {
                getBlockByMaterial(Material.NOTE_BLOCK),
                getBlockByMaterial(Material.CHORUS_PLANT),
                getBlockByMaterial(Material.BROWN_MUSHROOM_BLOCK),
                getBlockByMaterial(Material.RED_MUSHROOM_BLOCK),
                getBlockByMaterial(Material.MUSHROOM_STEM),
                getBlockByMaterial(Material.TRIPWIRE)
        }));
    }

    /**
     * Compares Blocks rather than BlockStates, so every state of the material's block matches.
     */
    private static Predicate blockMatcher(Material material) {
        Block block = getBlockByMaterial(material);
        return (Predicate<BlockState>) (blockState -> block.equals(blockState.getBlock()));
    }

    public static LevelChunk getLevelChunk(Chunk chunk) {
        return (LevelChunk)((CraftChunk)chunk).getHandle(ChunkStatus.FULL);
    }

    /**
     * Uses the same CraftBlockData route as the static block, returning the Block behind the
     * material's default state.
     */
    private static Block getBlockByMaterial(Material material) {
        return ((CraftBlockData) Bukkit.createBlockData(material)).getState().getBlock();
    }

    /**
     * Returns true whenever Orebfuscator is flagged present. Otherwise it reports Paper's
     * per-world anti-xray setting, and it returns false on non-Paper servers or when reading the
     * config fails.
     */
    @Override
    public boolean supportsWorld(World bukkitWorld) {
        if (Main.orebfuscatorPresent) {
            return true;
        }

        if (ReflectionUtil.isPaperServer()) {
            if (paperConfigMethod == null) {
                return false;
            }

            ServerLevel nmsLevel = ((CraftWorld) bukkitWorld).getHandle();
            try {
                // Any failure during the reflective call or the cast is printed as a stack trace
                // and treated as "not supported".
                WorldConfiguration worldConfig = (WorldConfiguration) paperConfigMethod.invoke(nmsLevel);
                return worldConfig.anticheat.antiXray.enabled;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Collects the air, cave air and void air blocks at or below the surface, only from sections
     * that lie wholly between min and max. The result is a list of Bukkit Block objects.
     */
    @Override
    public List listChunkBlocks(Chunk chunk, int min, int max) {
        final World world = chunk.getWorld();
        final LevelChunk nmsChunk = getLevelChunk(chunk);
        final LevelChunkSection[] chunkSections = nmsChunk.getSections();
        // Converts chunk coordinates to the first block coordinate. Chunk 3 gives 48 and chunk -1
        // gives -16.
        final int cX = chunk.getX() << 4;
        final int cZ = chunk.getZ() << 4;
        final List list = new ArrayList();

        // The label lets a result from scanSection end the whole walk instead of only the current
        // section.
        section_loop:
        for (int sectionNumber = 0; sectionNumber < chunkSections.length; ++sectionNumber) {
            final LevelChunkSection chunkSection = chunkSections[sectionNumber];
            if (chunkSection == null || chunkSection.hasOnlyAir()) {
                continue;
            }

            // Converts the array index to a section coordinate, then to a block y. In a world
            // whose lowest section is -4, index 0 gives -4 << 4 = -64.
            final int y = nmsChunk.level.getSectionYFromSectionIndex(sectionNumber) << 4;
            // A section is kept only if y >= min and y + 16 <= max. With min 0 and max 64, y = 48
            // is scanned (48 + 16 = 64). y = 64 and y = -16 are skipped.
            if (y < min || y > max || y + 16 > max) {
                continue;
            }

            // maybeHas checks only the section's palette, which can list a state no longer placed.
            // A positive result therefore still needs the full scan.
            if (chunkSection.maybeHas(caveAirMatcher) || chunkSection.maybeHas(airMatcher) || chunkSection.maybeHas(voidAirMatcher)) {
                // True means the section starts above the surface in every column. Sections come
                // in rising y order, so none after this one can contain blocks below the surface.
                if (scanSection(world, nmsChunk, cX, cZ, list, chunkSection, y))
                    break section_loop;
            }
        }

        return list;
    }

    /**
     * Adds every air-type block in the section that sits at or below its column's WORLD_SURFACE
     * height. The return value tells the caller whether the section's base lies above that height
     * in all 256 columns.
     */
    private boolean scanSection(World world, LevelChunk nmsChunk, int cX, int cZ, List lampList, LevelChunkSection chunkSection, int y) {
        // Starts true and is cleared as soon as any column's surface reaches the section base.
        boolean aboveSurface = true;
        for (int x = cX; x < cX + 16; ++x) {
            for (int z = cZ; z < cZ + 16; ++z) {
                for (int yLocation = y; yLocation < y + 16; ++yLocation) {
                    // The surface height is read for the current column (x, z).
                    int maxHeight = nmsChunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);

                    // section starts above this column's surface: nothing to collect here
                    if(y > maxHeight)
                        continue;
                    // Setting this flag once is enough to make the method return false, even if no
                    // block is collected.
                    aboveSurface = false;

                    // Within a column that reaches this section, positions above the surface are
                    // left out. Only the part from the section base up to the surface height is
                    // collected.
                    if(yLocation > maxHeight)
                        continue;

                    // World coordinates are masked to the 0..15 section-local range. x = -13 gives
                    // -13 & 15 = 3.
                    BlockState blockState = chunkSection.getBlockState(x & 15, yLocation & 15, z & 15);
                    Block block = blockState.getBlock();

                    // Compares Blocks, so every state of the three air blocks counts.
                    if (block == caveAirBlock || block == airBlock || block == voidAirBlock) {
                        // Goes back through a Bukkit Location, so the list holds Bukkit blocks in
                        // world coordinates.
                        Location location = new Location(world, x, yLocation, z);
                        org.bukkit.block.Block bukkitBlock = location.getBlock();
                        lampList.add(bukkitBlock);
                    }
                }
            }
        }

        return aboveSurface;
    }

    /**
     * Returns the Locations of every trigger block (note block, chorus plant, the three mushroom
     * blocks and tripwire) in the chunk. There are no height limits here. Sections whose palette
     * holds none of these blocks are skipped.
     */
    @Override
    public List listChunkEntities(Chunk chunk) {
        final World world = chunk.getWorld();
        final LevelChunk nmsChunk = getLevelChunk(chunk);
        final LevelChunkSection[] chunkSections = nmsChunk.getSections();
        final int cX = chunk.getX() << 4;
        final int cZ = chunk.getZ() << 4;
        final List list = new ArrayList();

        for (int sectionNumber = 0; sectionNumber < chunkSections.length; ++sectionNumber) {
            final LevelChunkSection chunkSection = chunkSections[sectionNumber];
            if (chunkSection == null || chunkSection.hasOnlyAir())
                continue;

            final int y = nmsChunk.level.getSectionYFromSectionIndex(sectionNumber) << 4;

            // Becomes true when the first trigger predicate matches. The remaining predicates are
            // then skipped, because one possible hit is enough to scan all 4096 positions.
            boolean valid = false;
            for (Predicate predicate : xrayTriggerMatchers) {
                if(chunkSection.maybeHas(predicate)) {
                    valid = true;
                    break;
                }
            }

            if (valid) {
                for (int x = cX; x < cX + 16; ++x) {
                    for (int z = cZ; z < cZ + 16; ++z) {
                        for (int yLocation = y; yLocation < y + 16; ++yLocation) {
                            BlockState blockState = chunkSection.getBlockState(x & 15, yLocation & 15, z & 15);
                            Block block = blockState.getBlock();

                            // The palette check is only a hint. This set test decides, position by
                            // position, what goes into the list.
                            if(xrayBlocks.contains(block)) {
                                Location location = new Location(world, x, yLocation, z);
                                list.add(location);
                            }
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Looks at the single vertical column under the given location inside its own chunk. It
     * returns a Location for each note block found there, in rising y order.
     */
    @Override
    public List listNearbyEntities(Location location) {
        final Chunk chunk = location.getChunk();
        final World world = chunk.getWorld();
        final LevelChunk nmsChunk = getLevelChunk(chunk);
        final LevelChunkSection[] chunkSections = nmsChunk.getSections();
        // Only the block x and z are used. The location's y does not limit the search, which
        // covers every non-empty section.
        final int locationX = location.getBlockX();
        final int locationZ = location.getBlockZ();
        final List list = new ArrayList();

        for (int sectionNumber = 0; sectionNumber < chunkSections.length; ++sectionNumber) {
            final LevelChunkSection chunkSection = chunkSections[sectionNumber];
            if (chunkSection == null || chunkSection.hasOnlyAir())
                continue;

            final int y = nmsChunk.level.getSectionYFromSectionIndex(sectionNumber) << 4;

            // Sections whose palette cannot hold a note block are skipped without reading any of
            // their 16 positions in this column.
            if (chunkSection.maybeHas(noteBlockMatcher)) {
                for (int yLocation = y; yLocation < y + 16; ++yLocation) {
                    // The location lies in the chunk returned by getChunk, so masking its x and z
                    // gives that column's local index in every section.
                    BlockState blockState = chunkSection.getBlockState(locationX & 15, yLocation & 15, locationZ & 15);
                    Block block = blockState.getBlock();

                    if (block == noteBlock) {
                        Location entityLocation = new Location(world, locationX, yLocation, locationZ);
                        list.add(entityLocation);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns the resource location of the biome at the block's position, or null when the block
     * has no world or the biome holder carries no registry key.
     */
    @Override
    public @Nullable Object readBlockData(org.bukkit.block.Block block) {
        Location bLoc = block.getLocation();
        World world = bLoc.getWorld();

        if (world == null) return null;

        int x = bLoc.getBlockX();
        int y = bLoc.getBlockY();
        int z = bLoc.getBlockZ();

        // The shifts below use arithmetic right shift, which rounds negatives down. Block x = -5
        // maps to noise cell -2, which covers x -8 to -5.
        Level level = ((CraftWorld)world).getHandle();
        // noise biomes are stored in 4x4x4 cells
        Holder<net.minecraft.world.level.biome.Biome> baseBiome = level.getNoiseBiome(x >> 2, y >> 2, z >> 2);
        Optional<ResourceKey<net.minecraft.world.level.biome.Biome>> biomeKey = baseBiome.unwrapKey();
        if (biomeKey.isEmpty()) return null;
        ResourceKey key = biomeKey.get();

        // The value returned is the biome's namespaced id, for example minecraft:plains, not a
        // Bukkit Biome.
        return key.location();
    }

    /**
     * Builds a registry location from the key's namespace and path as given, without checking that
     * a registry entry exists.
     */
    @Override
    public Object getRegistryEntry(NamespacedKey key) {
        return ResourceLocation.fromNamespaceAndPath(key.getNamespace(), key.getKey());
    }

    /**
     * Turns a biome name into a Bukkit key. It tries the current enum name first, then a table of
     * older names, and returns null for null or unknown input.
     */
    @Override
    public NamespacedKey parseKey(String id) {
        if (id == null) return null;

        try{
            // The uppercasing makes current names case-insensitive, so "plains" resolves to
            // PLAINS.
            return org.bukkit.block.Biome.valueOf(id.toUpperCase()).getKey();
        }
        catch (IllegalArgumentException e) {
            // The fallback table compares id exactly as passed. Only uppercase older names such as
            // "HELL" or "MESA" are matched.
            org.bukkit.block.Biome match;
            // Several older names can share one target. GIANT_TREE_TAIGA and REDWOOD_TAIGA both
            // become OLD_GROWTH_PINE_TAIGA, and MOUNTAINS, EXTREME_HILLS and two other names all
            // become WINDSWEPT_HILLS.
            switch (id) {
                case "NETHER":
                case "HELL":
                    match = Biome.NETHER_WASTES;
                    break;

                case "TALL_BIRCH_FOREST":
                case "TALL_BIRCH_HILLS":
                case "MUTATED_BIRCH_FOREST":
                case "MUTATED_BIRCH_FOREST_HILLS":
                    match = Biome.OLD_GROWTH_BIRCH_FOREST;
                    break;

                case "MUTATED_FOREST":
                    match = Biome.FLOWER_FOREST;
                    break;

                case "GIANT_TREE_TAIGA":
                    match = Biome.OLD_GROWTH_PINE_TAIGA;
                    break;

                case "GIANT_SPRUCE_TAIGA":
                case "MUTATED_REDWOOD_TAIGA":
                case "MUTATED_REDWOOD_TAIGA_HILLS":
                    match = Biome.OLD_GROWTH_SPRUCE_TAIGA;
                    break;

                case "SNOWY_TUNDRA":
                    match = Biome.SNOWY_PLAINS;
                    break;

                case "MUTATED_PLAINS":
                    match = Biome.SUNFLOWER_PLAINS;
                    break;

                case "MUTATED_DESERT":
                case "DESERT_LAKES":
                case "DESERT_HILLS":
                    match = Biome.DESERT;
                    break;

                case "JUNGLE_EDGE":
                case "MUTATED_JUNGLE_EDGE":
                    match = Biome.SPARSE_JUNGLE;
                    break;

                case "STONE_SHORE":
                case "STONE_BEACH":
                    match = Biome.STONY_SHORE;
                    break;

                case "MOUNTAINS":
                case "MOUNTAIN_EDGE":
                case "EXTREME_HILLS":
                case "SMALLER_EXTREME_HILLS":
                    match = Biome.WINDSWEPT_HILLS;
                    break;

                case "MUTATED_ROOFED_FOREST":
                case "ROOFED_FOREST":
                    match = Biome.DARK_FOREST;
                    break;

                case "WOODED_MOUNTAINS":
                case "EXTREME_HILLS_WITH_TREES":
                    match = Biome.WINDSWEPT_FOREST;
                    break;

                case "GRAVELLY_MOUNTAINS":
                case "MUTATED_EXTREME_HILLS":
                case "MUTATED_EXTREME_HILLS_WITH_TREES":
                    match = Biome.WINDSWEPT_GRAVELLY_HILLS;
                    break;

                case "SHATTERED_SAVANNA":
                case "MUTATED_SAVANNA":
                case "MUTATED_SAVANNA_ROCK":
                    match = Biome.WINDSWEPT_SAVANNA;
                    break;

                case "SAVANNA_ROCK":
                    match = Biome.SAVANNA_PLATEAU;
                    break;

                case "WOODED_BADLANDS_PLATEAU":
                case "MESA_ROCK":
                case "MUTATED_MESA_ROCK":
                    match = Biome.WOODED_BADLANDS;
                    break;

                case "MUSHROOM_ISLAND":
                case "MUSHROOM_ISLAND_SHORE":
                    match = Biome.MUSHROOM_FIELDS;
                    break;
                case "BEACHES":
                    match = Biome.BEACH;
                    break;
                case "FOREST_HILLS":
                    match = Biome.WINDSWEPT_FOREST;
                    break;
                case "COLD_BEACH":
                    match = Biome.SNOWY_BEACH;
                    break;
                case "TAIGA_COLD":
                case "TAIGA_COLD_HILLS":
                case "MUTATED_TAIGA_COLD":
                    match = Biome.SNOWY_TAIGA;
                    break;
                case "REDWOOD_TAIGA":
                case "REDWOOD_TAIGA_HILLS":
                    match = Biome.OLD_GROWTH_PINE_TAIGA;
                    break;
                case "MESA":
                case "MESA_CLEAR_ROCK":
                case "MUTATED_MESA_CLEAR_ROCK":
                    match = Biome.BADLANDS;
                    break;

                case "MUTATED_MESA":
                    match = Biome.ERODED_BADLANDS;
                    break;

                case "SKY":
                    match = Biome.THE_END;
                    break;

                case "SKY_ISLAND_LOW":
                    match = Biome.SMALL_END_ISLANDS;
                    break;

                case "SKY_ISLAND_MEDIUM":
                    match = Biome.END_MIDLANDS;
                    break;

                case "SKY_ISLAND_HIGH":
                    match = Biome.END_HIGHLANDS;
                    break;

                case "SKY_ISLAND_BARREN":
                    match = Biome.END_BARRENS;
                    break;

                case "VOID":
                    match = Biome.THE_VOID;
                    break;

                case "MUTATED_JUNGLE":
                    match = Biome.JUNGLE;
                    break;

                case "WARM_DEEP_OCEAN":
                case "LUKEWARM_DEEP_OCEAN":
                    match = Biome.DEEP_LUKEWARM_OCEAN;
                    break;

                case "COLD_DEEP_OCEAN":
                    match = Biome.DEEP_COLD_OCEAN;
                    break;

                case "FROZEN_DEEP_OCEAN":
                    match = Biome.DEEP_FROZEN_OCEAN;
                    break;

                case "DEEP_WARM_OCEAN":
                    match = Biome.WARM_OCEAN;
                    break;

                case "BIRCH_FOREST_HILLS":
                    match = Biome.BIRCH_FOREST;
                    break;

                case "JUNGLE_HILLS":
                    match = Biome.JUNGLE;
                    break;

                case "SWAMPLAND":
                case "SWAMP_HILLS":
                case "MUTATED_SWAMPLAND":
                    match = Biome.SWAMP;
                    break;

                case "ICE_FLATS":
                    match = Biome.SNOWY_PLAINS;
                    break;

                case "MUTATED_ICE_FLATS":
                    match = Biome.ICE_SPIKES;
                    break;

                case "ICE_MOUNTAINS":
                    match = Biome.SNOWY_SLOPES;
                    break;

                case "MUTATED_TAIGA":
                case "TAIGA_HILLS":
                    match = Biome.TAIGA;
                    break;

                case "BIRCH_HILLS":
                    match = Biome.BIRCH_FOREST;
                    break;

                // An unmatched name leaves match null, so control falls through to the final null
                // return.
                default:                        match = null;
            }
            if (match != null) return match.getKey();
        }

        // Reached for names that are not enum constants and are not in the table.
        return null;
    }

    /**
     * Does no work on the list. Each call only writes an error to the plugin log.
     */
    @Override
    public void processEntities(List list) {
        PluginLogger.error("injectSoundsIntoRegistry() is not supported in this version of Minecraft!");
    }
}
