/*
 * Maps numeric internal block ids to vanilla block states and back, and holds one custom block's
 * placement settings. A static table built at class load stores the BlockData for each id range,
 * grouped by RealBlockType, and findId searches it in reverse. The createWireData, createNoteData
 * and createFacedData methods decode an id into tripwire flags, a note block's instrument and
 * pitch, or mushroom-style faces, and all three share one ten-minute Guava cache keyed by id. Each
 * instance settles its material and BlockData in the constructor; placeBlock, spawnParticles and
 * the neighbor lookups then use them. Instrument helpers translate between names, materials and
 * Bukkit Instrument values.
 */
package itemsadder.block;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.Particle;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.block.data.type.NoteBlock;
import org.bukkit.block.data.type.Tripwire;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ConstantConditions")
public class InstrumentUtils {
    /**
     * createWireData reads this array from the end, so bit i of the wire index drives FACE_ORDER[6
     * - i]. Bit 0 is powered (SELF), bit 1 WEST, bit 2 disarmed (UP), bit 3 SOUTH, bit 4 NORTH,
     * bit 5 EAST and bit 6 attached (DOWN). Reordering the array changes the state every wire id
     * decodes to.
     */
    static final BlockFace[] FACE_ORDER = {
            BlockFace.DOWN,
            BlockFace.EAST,
            BlockFace.NORTH,
            BlockFace.SOUTH,
            BlockFace.UP,
            BlockFace.WEST,
            BlockFace.SELF,
    };

    /**
     * Shared by createWireData, createNoteData and createFacedData and keyed only by id, so
     * whichever of them asks next gets the value stored for that id. Entries drop ten minutes
     * after being written, while BLOCK_DATA_BY_KIND keeps its own references.
     */
    static final Cache CACHE = CacheBuilder.newBuilder()
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .build();

    /**
     * Clears every cached BlockData; later create calls rebuild them through
     * Bukkit.createBlockData.
     */
    public static void invalidateCache() {
        CACHE.invalidateAll();
    }

    public final PlacedCustomBlock info;
    public final int id;
    /**
     * The constructor stores ITEM instead of BLOCK when the info's type is not a block;
     * spawnParticles switches on this value.
     */
    public final ItemCategory placeType;
    public Material particleMaterial;
    public CustomItem particleItem;
    public boolean transparent;
    public boolean solid;
    public boolean replaceable;
    public boolean waterloggable;
    private int variant;
    private int subVariant;
    @Nullable
    public final List extraData;
    /**
     * Starts as NONE, and setState also turns null into NONE.
     */
    private UpdateMode state = UpdateMode.NONE;
    /**
     * Maps a face to the PlacedCustomBlock used there. getNeighbor falls back to info for faces
     * missing from this map.
     */
    Map neighbors = new HashMap();
    private boolean flagged = false;

    @Nullable
    private BlockData blockData;

    /**
     * Comes from getMaterialFor(id), except for TILE blocks, which are set to SPAWNER in the
     * constructor.
     */
    private Material material;

    /**
     * The constructor fills this with one boolean per face only for REAL and REAL_TRANSPARENT
     * blocks; for other kinds it stays empty.
     */
    @Deprecated
    @Nullable
    private final HashMap faceStates;

    @Nullable
    private Object userData;

    /**
     * Materials with a fixed instrument; detectInstrument checks this table before any tag or
     * block type.
     */
    private static final HashMap INSTRUMENT_BY_MATERIAL = new HashMap();
    /**
     * Entry i is paired with Instrument.values()[i] in the static block, so this order has to
     * follow the Instrument enum's declaration order.
     */
    private static final String[] INSTRUMENT_NAMES = {
            "harp",
            "basedrum",
            "snare",
            "hat",
            "bass",
            "flute",
            "bell",
            "guitar",
            "chime",
            "xylophone",
            "iron_xylophone",
            "cow_bell",
            "didgeridoo",
            "bit",
            "banjo",
            "pling",
    };
    private static final HashMap INSTRUMENTS_BY_NAME = new HashMap();
    /**
     * Maps each RealBlockType to a map from id to BlockData. Kinds without an entry, such as TILE,
     * make getBlockData and findId return null.
     */
    private static final Map BLOCK_DATA_BY_KIND = new HashMap();

    static {
        // firstSet, secondSet and thirdSet share the REAL kind, so they are merged into thirdSet
        // before it is stored.
        final Map<Integer, BlockData> firstSet = new HashMap<>();
        // The loop bounds are exclusive, so this covers ids 0 to 62, and the next two loops cover
        // 64 to 126 and 128 to 190.
        for (int i = 0; i < 63; i++) {
            // info is null here, so createFacedData either reuses a cached entry or builds fresh
            // data without recording face states.
            firstSet.put(i, createMushroomData(i, null, Material.BROWN_MUSHROOM_BLOCK));
        }
        final Map<Integer, BlockData> secondSet = new HashMap<>();
        for (int i = 64; i < 127; i++) {
            secondSet.put(i, createMushroomData(i, null, Material.RED_MUSHROOM_BLOCK));
        }
        // The brown and red mushroom ids are carried into thirdSet below, so ids 0 to 190 are
        // looked up under REAL.
        secondSet.putAll(firstSet);

        final Map<Integer, BlockData> thirdSet = new HashMap<>();
        for (int i = 128; i < 191; i++) {
            thirdSet.put(i, createMushroomData(i, null, Material.MUSHROOM_STEM));
        }
        thirdSet.putAll(secondSet);
        BLOCK_DATA_BY_KIND.put(RealBlockType.REAL, thirdSet);

        final Map<Integer, BlockData> fourthSet = new HashMap<>();
        for (int i = 193; i < 255; i++) {
            fourthSet.put(i, createMushroomData(i, null, Material.CHORUS_PLANT));
        }
        BLOCK_DATA_BY_KIND.put(RealBlockType.REAL_TRANSPARENT, fourthSet);

        final Map<Integer, BlockData> fifthSet = new HashMap<>();
        // Holds ids 256 to 1005, each decoded by createNoteData.
        for (int i = 256; i < 1006; i++) {
            fifthSet.put(i, createNoteData(i));
        }
        BLOCK_DATA_BY_KIND.put(RealBlockType.REAL_NOTE, fifthSet);

        final Map<Integer, BlockData> sixthSet = new HashMap<>();
        // Holds ids 1008 to 1135, each decoded by createWireData.
        for (int i = 1008; i < 1136; i++) {
            sixthSet.put(i, createWireData(i));
        }
        BLOCK_DATA_BY_KIND.put(RealBlockType.REAL_WIRE, sixthSet);

        // These static maps are filled once at class load, so lookups work before any instance
        // exists.
        InstrumentUtils.INSTRUMENT_BY_MATERIAL.put(Material.CLAY, Instrument.FLUTE);
        InstrumentUtils.INSTRUMENT_BY_MATERIAL.put(Material.GOLD_BLOCK, Instrument.BELL);
        InstrumentUtils.INSTRUMENT_BY_MATERIAL.put(Material.PACKED_ICE, Instrument.CHIME);
        InstrumentUtils.INSTRUMENT_BY_MATERIAL.put(Material.BONE_BLOCK, Instrument.XYLOPHONE);
        InstrumentUtils.INSTRUMENT_BY_MATERIAL.put(Material.IRON_BLOCK, Instrument.IRON_XYLOPHONE);
        InstrumentUtils.INSTRUMENT_BY_MATERIAL.put(Material.SOUL_SAND, Instrument.COW_BELL);
        InstrumentUtils.INSTRUMENT_BY_MATERIAL.put(Material.PUMPKIN, Instrument.DIDGERIDOO);
        InstrumentUtils.INSTRUMENT_BY_MATERIAL.put(Material.EMERALD_BLOCK, Instrument.BIT);
        InstrumentUtils.INSTRUMENT_BY_MATERIAL.put(Material.HAY_BLOCK, Instrument.BANJO);
        InstrumentUtils.INSTRUMENT_BY_MATERIAL.put(Material.GLOWSTONE, Instrument.PLING);
        // The pairing is by position, so "harp" gets the first Instrument constant and "pling" the
        // sixteenth.
        for (int length = InstrumentUtils.INSTRUMENT_NAMES.length, i = 0; i < length; ++i) {
            InstrumentUtils.INSTRUMENTS_BY_NAME.put(InstrumentUtils.INSTRUMENT_NAMES[i], Instrument.values()[i]);
        }
    }

    public InstrumentUtils(PlacedCustomBlock info, int id, ItemCategory placeType,
                           boolean transparent,
                           boolean solid,
                           boolean replaceable,
                           boolean waterloggable,
                           int variant,
                           int subVariant,
                           @Nullable List extraData) {
        this.info = info;
        this.id = id;
        this.transparent = transparent;
        this.solid = solid;
        this.replaceable = replaceable;
        this.waterloggable = waterloggable;
        this.variant = variant;
        this.subVariant = subVariant;
        this.extraData = extraData;
        // A BLOCK place type is kept only when the custom block's own type is a block; otherwise
        // ITEM is stored.
        if (!info.getType().isBlock() && placeType == ItemCategory.BLOCK) {
            this.placeType = ItemCategory.ITEM;
        } else {
            this.placeType = placeType;
        }
        this.material = getMaterialFor(id);
        this.faceStates = new HashMap();
        // TILE blocks get no BlockData, because placement for them goes through tryHandleTile
        // instead.
        if (info.realBlockType == RealBlockType.TILE) {
            this.material = Material.SPAWNER;
        } else if (info.realBlockType == RealBlockType.REAL_NOTE) {
            this.blockData = getBlockData(id, info.realBlockType);
            this.blockData = createNoteData(id);
        } else if (info.realBlockType == RealBlockType.REAL_WIRE) {
            // createWireData returns null for ids under 1007, which leaves blockData null.
            this.blockData = createWireData(id);
        } else if (info.realBlockType == RealBlockType.REAL ||
                info.realBlockType == RealBlockType.REAL_TRANSPARENT) {
            // Passes faceStates, so the decoded face booleans are recorded on this instance.
            this.blockData = createFacedData(id, info, material, faceStates);
        } else {
            try {
                throw new Exception("Not implemented");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For example, id 100 with realBlockType REAL_NOTE makes createNoteData return null, so
        // this message is logged when info requires block data.
        if (this.blockData == null && info.requiresBlockData()) {
            PluginLogger.error(String.format(
                    "&cFailed to load BlockData of &b%s&c with internal id &b%d&c, type &b%s&c. &eTry to delete storage/xx_ids_cache.yml file and restart.",
                    info.getNamespacedID(),
                    id,
                    info.realBlockType));
        }
    }

    public void setState(UpdateMode state) {
        if (state == null) state = UpdateMode.NONE;
        this.state = state;
    }

    public UpdateMode getState() {
        return state;
    }

    /**
     * True for any state other than NONE.
     */
    public boolean hasState() {
        return this.state != null && this.state != UpdateMode.NONE;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public void setSubVariant(int subVariant) {
        this.subVariant = subVariant;
    }

    public int getVariant() {
        return variant;
    }

    public int getSubVariant() {
        return subVariant;
    }

    /**
     * Block entity data a TILE block's spawner keeps, built on its first placement; null before.
     */
    private Object nbt;

    public Object getNbt() {
        return nbt;
    }

    public void setNbt(Object nbt) {
        this.nbt = nbt;
    }

    /**
     * Uses the same ranges as getKindFor. Ids that fall in no range, including 63, 127, 191, 255,
     * negative ids and ids from 1136 up, give SPAWNER. For example, 70 gives RED_MUSHROOM_BLOCK
     * and 300 gives NOTE_BLOCK.
     */
    public static Material getMaterialFor(int i) {
        if (i >= 0 && i < 63) {
            return org.bukkit.Material.BROWN_MUSHROOM_BLOCK;
        } else if (i >= 64 && i < 127) {
            return org.bukkit.Material.RED_MUSHROOM_BLOCK;
        } else if (i >= 128 && i < 191) {
            return org.bukkit.Material.MUSHROOM_STEM;
        } else if (i >= 192 && i < 255) {
            return org.bukkit.Material.CHORUS_PLANT;
        } else if (i >= 256 && i <= 1006) {
            return Material.NOTE_BLOCK;
        } else if (i >= 1007 && i < 1136) {
            return org.bukkit.Material.TRIPWIRE;
        } else {
            return Material.SPAWNER;
        }
    }

    /**
     * For example, 70 and 150 give REAL, 200 gives REAL_TRANSPARENT, 1010 gives REAL_WIRE and 2000
     * gives TILE.
     */
    public static RealBlockType getKindFor(int i) {
        if (i >= 0 && i < 63) {
            return RealBlockType.REAL;
        } else if (i >= 64 && i < 127) {
            return RealBlockType.REAL;
        } else if (i >= 128 && i < 191) {
            return RealBlockType.REAL;
        } else if (i >= 192 && i < 255) {
            return RealBlockType.REAL_TRANSPARENT;
        } else if (i >= 256 && i <= 1006) {
            return RealBlockType.REAL_NOTE;
        } else if (i >= 1007 && i < 1136) {
            return RealBlockType.REAL_WIRE;
        } else {
            return RealBlockType.TILE;
        }
    }

    @Nullable
    public static BlockData getBlockData(final int id, final RealBlockType kind) {
        // Reads only the static table, so nothing is created here; an id missing from the kind's
        // map returns null.
        final Map<Integer, BlockData> ofTheKind = (Map<Integer, BlockData>) BLOCK_DATA_BY_KIND.get(kind);
        if (ofTheKind != null) return ofTheKind.get(id);
        return null;
    }

    /**
     * Scans the kind's map in HashMap order and returns the first id whose BlockData matches data
     * through BlockData.matches. Returns null when the kind has no map or nothing matches.
     */
    @Nullable
    public static Integer findId(BlockData data, RealBlockType kind) {
        final Map<Integer, BlockData> ofTheKind = (Map<Integer, BlockData>) BLOCK_DATA_BY_KIND.get(kind);
        if (ofTheKind != null) {
            for (Map.Entry<Integer, BlockData> entry : ofTheKind.entrySet()) {
                if (entry.getValue().matches(data)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Decodes id - 1007 as seven bits, one per FACE_ORDER slot read from the end. For example, id
     * 1012 gives index 5 (binary 101): powered and disarmed are true, while attached and every
     * face are false.
     */
    public static BlockData createWireData(final int id) {
        if (id < 1007) {
            return null;
        }

        // A cached value is returned as the very object the cache holds, without being rebuilt.
        final Tripwire cached = (Tripwire) CACHE.getIfPresent(id);
        if (cached != null) {
            return cached;
        }

        final Tripwire data = (Tripwire) Bukkit.createBlockData(getMaterialFor(id));
        final int index = id - 1007;
        for (int i = 0; i < FACE_ORDER.length; i++) {
            final BlockFace now = FACE_ORDER[FACE_ORDER.length - 1 - i];
            if (now == BlockFace.DOWN) {
                data.setAttached((index & (1 << i)) != 0);
            } else if (now == BlockFace.UP) {
                data.setDisarmed((index & (1 << i)) != 0);
            } else if (now == BlockFace.SELF) {
                data.setPowered((index & (1 << i)) != 0);
            } else {
                data.setFace(now, (index & (1 << i)) != 0);
            }
        }
        CACHE.put(id, data);
        return data;
    }

    /**
     * index = id - 256. Indexes from 375 up set powered and have 375 taken off; then instrument =
     * index / 25 + 1 and note = index % 25. For example, id 280 gives index 24, instrument 1 and
     * note 24, and id 656 gives index 400, powered, reduced index 25, instrument 2 and note 0.
     */
    public static BlockData createNoteData(final int id) {
        if (id < 256) {
            return null;
        }

        final NoteBlock cached = (NoteBlock) CACHE.getIfPresent(id);
        if (cached != null) {
            return cached;
        }

        int index = id - 256;

        final NoteBlock data = (NoteBlock) Bukkit.createBlockData(Material.NOTE_BLOCK);
        final boolean triggered = index >= 375;

        if (triggered) {
            index -= 375;
        }

        // Adding 25 before dividing moves the instrument up by one, so instrument byte 0 is never
        // produced here.
        index += 25;
        int instrument = index / 25;
        final int note = index - 25 * instrument;

        // BlockHelper.getInstrument converts the instrument byte; note always lies in 0 to 24, the
        // range Note accepts.
        data.setInstrument(BlockHelper.getInstrument((byte) instrument));
        data.setNote(new Note(note));

        data.setPowered(triggered);
        CACHE.put(id, data);
        return data;
    }


    /**
     * Records no face states, so a cached entry for the id is reused when present.
     */
    @Nullable
    public static MultipleFacing createMushroomData(int id, @Nullable PlacedCustomBlock info, Material material) {
        return createFacedData(id, info, material, null);
    }

    @Nullable
    public static MultipleFacing createFacedData(int id, @Nullable PlacedCustomBlock info, Material material, HashMap faceStates) {
        BlockData data;
        BlockData cached = (BlockData) CACHE.getIfPresent(id);
        // A non-null faceStates always forces a rebuild so the map gets filled, and the rebuilt
        // data then replaces the cache entry.
        if (cached != null && faceStates == null) {
            return (MultipleFacing) cached;
        } else {
            data = Bukkit.createBlockData(material);
            if (data instanceof MultipleFacing facing) {
                BlockFace[] blockFaces = {
                        BlockFace.DOWN,
                        BlockFace.EAST,
                        BlockFace.NORTH,
                        BlockFace.SOUTH,
                        BlockFace.UP,
                        BlockFace.WEST
                };
                for (int i = 0; i < blockFaces.length; i++) {
                    facing.setFace(blockFaces[blockFaces.length - 1 - i], (id & (1 << i)) != 0);
                    if (faceStates != null) {
                        faceStates.put(blockFaces[blockFaces.length - 1 - i], (id & (1 << i)) != 0);
                    }
                }
            } else {
                PluginLogger.error("Error. !data instanceof MultipleFacing: " + info.getNamespacedID() + " | " + info.getType() + " | " + info.realBlockType + " | " + material + " | " + id);
                for (int i = 0; i < 15; i++) {
                    PluginLogger.error("To fix this error please read this:" + ChatColor.AQUA + " https://help.example/issues/186");
                }
            }
            CACHE.put(id, data);
        }
        return (MultipleFacing) data;
    }

    public void setParticleMaterial(Material particleMaterial) {
        this.particleMaterial = particleMaterial;
    }

    public void setParticleItem(CustomItem particleItem) {
        this.particleItem = particleItem;
    }

    @Deprecated
    public HashMap getFaceStates() {
        return this.faceStates;
    }

    @Nullable
    public BlockData getBlockData() {
        return blockData;
    }

    public Material getMaterial() {
        return this.material;
    }

    /**
     * Also true when this block is TRIPWIRE and material is STRING, the item that places tripwire.
     */
    public boolean matchesMaterial(Material material) {
        if (this.material.equals(material)) {
            return true;
        }
        return
                this.material.equals(Material.TRIPWIRE) &&
                material.equals(Material.STRING);
    }

    /**
     * TILE blocks are placed as model blocks through the backend. Other kinds write blockData
     * through BlockManager with the given update flag, and nothing happens when blockData is null.
     */
    public void placeBlock(org.bukkit.block.Block block, boolean update) {
        if (tryHandleTile(block)) return;

        if (this.blockData != null) {
            BlockManager.getInstance().setBlockData(block, this.blockData, update);
        }
    }

    /**
     * Works like placeBlock but always passes true as the update flag.
     */
    public void placeQuietly(org.bukkit.block.Block block) {
        if (tryHandleTile(block)) return;

        if (this.blockData != null) {
            BlockManager.getInstance().setBlockData(block, this.blockData, true);
        }
    }

    /**
     * Returns true only after placing a TILE block, which tells the caller to stop.
     */
    private boolean tryHandleTile(org.bukkit.block.Block block) {
        if (info.realBlockType == RealBlockType.TILE) {
            BlockHelper2.getBlockBackend().placeModelBlock(block, info);
            return true;
        }
        return false;
    }

    /**
     * Uses the first source that applies: nothing for REAL_WIRE, then particleMaterial, then
     * particleItem, then placeType. Each burst is 40 particles at the block's centre (+0.5 on
     * every axis), spread by 0.2333 per axis, with speed 0.09.
     */
    public void spawnParticles(org.bukkit.Location location) {
        if (info.realBlockType == RealBlockType.REAL_WIRE) {
            return;
        } else if (particleMaterial != null) {
            location.getWorld().spawnParticle(Particle.BLOCK, location.clone().add(0.5, 0.5, 0.5), 40, 0.2333333333333333, 0.2333333333333333, 0.2333333333333333, 0.09, particleMaterial.createBlockData());
            return;
        } else if (particleItem != null) {
            location.getWorld().spawnParticle(Particle.ITEM, location.clone().add(0.5, 0.5, 0.5), 40, 0.2333333333333333, 0.2333333333333333, 0.2333333333333333, 0.09, particleItem);
            return;
        }
        // Any placeType without a case here spawns nothing.
        switch (placeType) {
            case BLOCK:
                location.getWorld().spawnParticle(Particle.BLOCK, location.clone().add(0.5, 0.5, 0.5), 40, 0.2333333333333333, 0.2333333333333333, 0.2333333333333333, 0.09, info.getType().createBlockData());
                break;
            case ITEM:
                location.getWorld().spawnParticle(Particle.ITEM, location.clone().add(0.5, 0.5, 0.5), 40, 0.2333333333333333, 0.2333333333333333, 0.2333333333333333, 0.09, info);
                break;
            case VANILLA:
                // Delegates to BlockHelper2 with this instance's blockData, and skips the call
                // when blockData is null.
                if (blockData != null) BlockHelper2.spawnParticles(location, blockData);
                break;
        }
    }

    public static String getInstrumentName(Instrument instrument) {
        // Indexes by Instrument.getType(); types past the array fall back to the enum name.
        return instrument.getType() < InstrumentUtils.INSTRUMENT_NAMES.length
                ? InstrumentUtils.INSTRUMENT_NAMES[instrument.getType()]
                : instrument.name().toLowerCase(Locale.ROOT);
    }

    /**
     * An exact, case-sensitive lookup in the name table; unknown names give null. For example,
     * "bit" gives the fourteenth Instrument constant.
     */
    @Nullable
    public static Instrument findInstrument(String name) {
        return (Instrument) INSTRUMENTS_BY_NAME.get(name);
    }

    @Deprecated
    public static Instrument getInstrumentOf(Block block) {
        return BlockHelper.getHandler().getInstrument(block);
    }

    /**
     * Checks in order: AIR, the fixed material table, the wool tag, then the stone, sand,
     * shatterable and wood block types. The first hit wins and PIANO is the default. For example,
     * a CLAY block gives FLUTE before any type check runs.
     */
    @Deprecated
    public static Instrument detectInstrument(Block block) {
        if (block.getType() == Material.AIR) {
            return Instrument.PIANO;
        }
        Instrument instrument = Instrument.PIANO;

        if (INSTRUMENT_BY_MATERIAL.containsKey(block.getType())) {
            instrument = (Instrument) INSTRUMENT_BY_MATERIAL.get(block.getType());
        } else if (BlockHelper.hasTag(block, Tag.WOOL)) {
            instrument = Instrument.GUITAR;
        } else if (BlockHelper.hasBlockType(block, BlockType.STONE)) {
            instrument = Instrument.BASS_DRUM;
        } else if (BlockHelper.hasBlockType(block, BlockType.SAND)) {
            instrument = Instrument.SNARE_DRUM;
        } else if (BlockHelper.hasBlockType(block, BlockType.SHATTERABLE)) {
            instrument = Instrument.STICKS;
        } else if (BlockHelper.hasBlockType(block, BlockType.WOOD)) {
            instrument = Instrument.BASS_GUITAR;
        }
        return instrument;
    }

    @Nullable
    public Object getUserData() {
        return this.userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * Overwrites any neighbor already stored for that face.
     */
    public void setNeighbor(BlockFace direction, PlacedCustomBlock customBlockItem) {
        neighbors.put(direction, customBlockItem);
    }

    public PlacedCustomBlock getNeighbor(BlockFace direction) {
        PlacedCustomBlock neighbor = (PlacedCustomBlock) neighbors.get(direction);
        if (neighbor == null) neighbor = this.info;
        return neighbor;
    }

    /**
     * Compares only entries that have a placed model and returns the first, in HashMap order,
     * whose model has both the given variant and subVariant, or null. info itself is never
     * checked.
     */
    public PlacedCustomBlock findNeighborAt(int variant, int subVariant) {
        for (Map.Entry<BlockFace, PlacedCustomBlock> entry : (Set<Map.Entry>) neighbors.entrySet()) {
            // Skip entries without a placed model
            if (entry.getValue().placedModel == null)
                continue;
            if (entry.getValue().placedModel.subVariant == subVariant) {
                if (entry.getValue().placedModel.variant == variant) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }
}
