/*
 * Static block helpers built on one lazily created instance that holds a version-specific
 * NmsBlockAccess handler from NmsProvider. On creation, the instance reads static fields of the
 * handler's target class whose names match BlockType constants, and stores their values in
 * fieldValues. Support, replaceability, flammability and height queries go to the handler. Tag,
 * tall-plant, furnace and plain-interactable checks use Bukkit Material values directly.
 * Instrument lookup by ordinal uses a map built once when the class loads.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.reflect.FieldUtils;
import org.bukkit.Chunk;
import org.bukkit.HeightMap;
import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

public final class BlockHelper {

    /**
     * Set once in the constructor; every delegating static method reaches the handler through
     * getInstance.
     */
    private final NmsBlockAccess handler;
    private static BlockHelper instance = null;
    /**
     * Has a key only for constants whose matching field exists and could be read, so a missing key
     * means no readable field of that name.
     */
    public HashMap<BlockType, Object> fieldValues = new HashMap<>();

    /**
     * Keyed by enum ordinal, so keys run from zero up to the number of Instrument constants minus
     * one.
     */
    private static final Map<Integer, Instrument> instrumentsByOrdinal = Maps.newHashMap();

    static
    {
        for (Instrument instrument : Instrument.values())
        {
            instrumentsByOrdinal.put(instrument.ordinal(), instrument);
        }
    }

    @Nullable
    public static Instrument getInstrument(byte id) {
        // The byte is widened to an int, so a negative id or an id at or past the constant count
        // finds no key and returns null.
        return instrumentsByOrdinal.get(Integer.valueOf(id));
    }

    BlockHelper()
    {
        // Runs once per BlockHelper, and getInstance creates only one, so the provider is asked
        // for the handler a single time.
        this.handler = NmsProvider.createInstance(NmsBlockAccess.class);
        for(BlockType type: BlockType.values()){
            // With forceAccess true, non-public fields are found too; a constant with no such
            // field gives null and is skipped.
            Field field = FieldUtils.getField(this.handler.getTargetClass(), type.name(), true);
            if(field != null){
                try {
                    fieldValues.put(type, FieldUtils.readStaticField(field));
                } catch (IllegalAccessException e) {
                    // Field is not accessible, its value cannot be read.
                }
            }
        }
    }

    /**
     * The first call to any delegating method builds the instance, including the field scan,
     * before the handler is returned.
     */
    public static NmsBlockAccess getHandler() {
        return getInstance().handler;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    static BlockHelper getInstance() {
        if (BlockHelper.instance == null) {
            BlockHelper.instance = new BlockHelper();
        }
        return BlockHelper.instance;
    }

    @Deprecated
    public static boolean hasBlockType(Block block, BlockType type)
    {
        return getInstance().handler.hasBlockType(block, type);
    }

    /**
     * Checks tag membership by the block's Material alone, without the handler.
     */
    public static boolean hasTag(Block block, Tag tag) {
        return tag.isTagged(block.getType());
    }

    public static boolean isSupportingBlock(Block block)
    {
        return getInstance().handler.isSupportingBlock(block);
    }

    public static boolean isSolidMaterial(Material type)
    {
        return getInstance().handler.isSolidMaterial(type);
    }

    public static boolean isBottomSupported(Block block)
    {
        return getInstance().handler.isBottomSupported(block);
    }

    public static boolean isTopSupported(Block block)
    {
        return getInstance().handler.isTopSupported(block);
    }

    public static boolean isTallPlant(Block block){
        // Only these two materials count; other tall or double plants return false.
        return block.getType() == Material.TALL_GRASS || block.getType() == Material.LARGE_FERN;
    }

    public static boolean isReplaceable(Block block)
    {
        return getInstance().handler.isReplaceable(block);
    }

    /**
     * Returns false for a custom model block, then false for any type Bukkit does not mark
     * interactable, then false for the listed stairs, fences and other types even when Bukkit
     * marks them interactable. Any remaining type returns true; for example, OAK_STAIRS passes the
     * isInteractable check but hits a listed case and returns false.
     */
    public static boolean isPlainInteractable(Block block) {
        Material block_type = block.getType();
        // The custom block check runs first, so a custom block on a model block material is
        // rejected before its vanilla material is looked at.
        if (PlacedCustomBlock.isModelBlock(block_type) && ItemRegistry.isCustomBlock(block)) return false;

        if (!block_type.isInteractable()) {
            return false;
        }

        switch (block_type) {
            case ACACIA_STAIRS:
            case ANDESITE_STAIRS:
            case BIRCH_STAIRS:
            case BLACKSTONE_STAIRS:
            case BRICK_STAIRS:
            case COBBLESTONE_STAIRS:
            case CRIMSON_STAIRS:
            case DARK_OAK_STAIRS:
            case DARK_PRISMARINE_STAIRS:
            case DIORITE_STAIRS:
            case END_STONE_BRICK_STAIRS:
            case GRANITE_STAIRS:
            case JUNGLE_STAIRS:
            case MOSSY_COBBLESTONE_STAIRS:
            case MOSSY_STONE_BRICK_STAIRS:
            case NETHER_BRICK_STAIRS:
            case OAK_STAIRS:
            case POLISHED_ANDESITE_STAIRS:
            case POLISHED_BLACKSTONE_BRICK_STAIRS:
            case POLISHED_BLACKSTONE_STAIRS:
            case POLISHED_DIORITE_STAIRS:
            case POLISHED_GRANITE_STAIRS:
            case PRISMARINE_BRICK_STAIRS:
            case PRISMARINE_STAIRS:
            case PURPUR_STAIRS:
            case QUARTZ_STAIRS:
            case RED_NETHER_BRICK_STAIRS:
            case RED_SANDSTONE_STAIRS:
            case SANDSTONE_STAIRS:
            case SMOOTH_QUARTZ_STAIRS:
            case SMOOTH_RED_SANDSTONE_STAIRS:
            case SMOOTH_SANDSTONE_STAIRS:
            case SPRUCE_STAIRS:
            case STONE_BRICK_STAIRS:
            case STONE_STAIRS:
            case WARPED_STAIRS:
            case ACACIA_FENCE:
            case BIRCH_FENCE:
            case CRIMSON_FENCE:
            case DARK_OAK_FENCE:
            case JUNGLE_FENCE:
            case MOVING_PISTON:
            case NETHER_BRICK_FENCE:
            case OAK_FENCE:
            case PUMPKIN:
            case REDSTONE_ORE:
            case REDSTONE_WIRE:
            case SPRUCE_FENCE:
            case WARPED_FENCE:
                return false;
            default:
                return true;
        }
    }

    public static boolean isFurnace(Block block) {
        Material blockType = block.getType();
        // Only these three furnace types match.
        return blockType == Material.FURNACE || blockType == Material.BLAST_FURNACE ||
                blockType == Material.SMOKER;
    }

    public static boolean isFlammable(Block block) {
        return getInstance().handler.isFlammable(block);
    }

    /**
     * Delegates to the handler's getHeight with the given chunk coordinates and height map.
     */
    public static int getHeight(Chunk chunk, int x, int z, HeightMap heightMap) {
        return getInstance().handler.getHeight(chunk, x, z, heightMap);
    }

}
