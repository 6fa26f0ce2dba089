package itemsadder.block;

import dev.lone.itemsadder.resourcepack.IdCacheManager;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A custom block item and what it places: the vanilla carrier block state chosen by its id and
 * kind, remembered in the world's region cache under its namespaced id.
 */
public class PlacedCustomBlock extends CustomBlock2 {
    public final int blockId;
    public final RealBlockType realBlockType;
    public final ItemCategory breakParticles;
    public final boolean dropWhenMined;
    public final int lightLevel;
    public final List breakToolsBlacklist;
    public final List breakToolsWhitelist;
    public final List eventsToolsBlacklist;
    public final List eventsToolsWhitelist;
    public final float hardness;
    public final boolean shiftUp;
    public final boolean placeableOnOtherRealWire;
    public final boolean placeableOnWater;
    public final boolean placeableOnLava;
    public final int rotX;
    public final int rotY;
    public final List customVariants;
    public InstrumentUtils placedModel;
    /** Break, place, hit, step and fall sounds (sound.* keys). */
    public final BlockSounds sounds = new BlockSounds();
    /** no_explosion: explosions leave the block in place. */
    public boolean noExplosion;
    /** blast_resistance; 0 or less means explosions always break the block. */
    private float blastResistance = -1.0F;
    /** drop_on_silk_touch and drop_on_shears, for blocks that are not solid. */
    private boolean dropOnSilkTouch = true;
    private boolean dropOnShears = true;

    public PlacedCustomBlock(ConfigFile configFile, String namespace, String id, Material material, int blockId, RealBlockType realBlockType,
                             ItemCategory breakParticles, boolean dropWhenMined, int lightLevel,
                             List breakToolsBlacklist, List breakToolsWhitelist, List eventsToolsBlacklist, List eventsToolsWhitelist,
                             float hardness, boolean shiftUp, boolean placeableOnOtherRealWire, boolean placeableOnWater, boolean placeableOnLava,
                             int rotX, int rotY, List customVariants) {
        super(configFile, namespace, id, material, realBlockType);
        this.blockId = blockId;
        this.realBlockType = realBlockType;
        this.breakParticles = breakParticles;
        this.dropWhenMined = dropWhenMined;
        this.lightLevel = lightLevel;
        this.breakToolsBlacklist = breakToolsBlacklist;
        this.breakToolsWhitelist = breakToolsWhitelist;
        this.eventsToolsBlacklist = eventsToolsBlacklist;
        this.eventsToolsWhitelist = eventsToolsWhitelist;
        this.hardness = hardness;
        this.shiftUp = shiftUp;
        this.placeableOnOtherRealWire = placeableOnOtherRealWire;
        this.placeableOnWater = placeableOnWater;
        this.placeableOnLava = placeableOnLava;
        this.rotX = rotX;
        this.rotY = rotY;
        this.customVariants = customVariants;
        this.placedModel = new InstrumentUtils(this, blockId, breakParticles, realBlockType == RealBlockType.REAL_TRANSPARENT, true, false, false, rotX, rotY, customVariants);
    }

    /**
     * Whether this kind is placed as a block state (every kind but TILE).
     */
    public boolean requiresBlockData() {
        return this.realBlockType != RealBlockType.TILE;
    }

    /**
     * Stores the block's id in the region cache, then sets the carrier block state.
     */
    @Override
    public boolean placeBlock(Block block, boolean applyPhysics) {
        RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);
        if (cache == null) {
            return false;
        }
        cache.setBlockType(block, this.getNamespacedID());
        this.placedModel.placeBlock(block, applyPhysics);
        return true;
    }

    @Override
    public boolean placeDefault(Block block) {
        return this.placeBlock(block, false);
    }

    @Override
    public boolean placeAt(Location location) {
        return this.placeDefault(location.getBlock());
    }

    public void setNoExplosion(boolean noExplosion) {
        this.noExplosion = noExplosion;
    }

    public float getBlastResistance() {
        return blastResistance;
    }

    public void setBlastResistance(float blastResistance) {
        this.blastResistance = blastResistance;
    }

    public boolean isDropOnSilkTouch() {
        return dropOnSilkTouch;
    }

    public void setDropOnSilkTouch(boolean dropOnSilkTouch) {
        this.dropOnSilkTouch = dropOnSilkTouch;
    }

    public boolean isDropOnShears() {
        return dropOnShears;
    }

    public void setDropOnShears(boolean dropOnShears) {
        this.dropOnShears = dropOnShears;
    }

    public boolean isSolid() {
        return placedModel.solid;
    }

    /**
     * Whether the item is a right tool to mine the block: with a whitelist it must match an
     * entry, and it must match no blacklist entry. An entry matches a custom item id or a part of
     * the material name, e.g. "PICKAXE".
     */
    public boolean canPlaceWithItem(@Nullable ItemStack item) {
        if (breakToolsWhitelist != null && !breakToolsWhitelist.isEmpty() && !matchesTool(breakToolsWhitelist, item)) {
            return false;
        }
        return breakToolsBlacklist == null || breakToolsBlacklist.isEmpty() || !matchesTool(breakToolsBlacklist, item);
    }

    private static boolean matchesTool(List entries, @Nullable ItemStack item) {
        String material = item == null ? "AIR" : item.getType().name();
        CustomItem customItem = item == null ? null : ItemRegistry.getInstance().getCustomItem(item);
        for (Object entry : entries) {
            String text = String.valueOf(entry);
            if (customItem != null && text.equals(customItem.getNamespacedID())) return true;
            if (material.contains(text.toUpperCase())) return true;
        }
        return false;
    }

    /**
     * Sets the carrier block state again, e.g. after a cancelled break.
     */
    public void refreshBlock(Block block, boolean applyPhysics) {
        this.placedModel.placeBlock(block, applyPhysics);
    }

    /**
     * Runs when an explosion leaves the block in place: its state is set again for the players
     * who saw it go.
     */
    public void onDestroyed(Block block) {
        refreshBlock(block, false);
    }

    /**
     * Places the block at the location, as put against the given face (a directional block's block
     * for that face); the sound is played by the caller.
     */
    public boolean placeAtFace(Player player, Location location, BlockFace face, boolean applyPhysics, boolean skipChecks) {
        if (!skipChecks && !LocationUtils.canBuild(location.getBlock(), player)) {
            return false;
        }
        return this.placedModel.getNeighbor(face).placeBlock(location.getBlock(), applyPhysics);
    }

    /**
     * Places the block for world generation or a player; the sound plays when asked.
     */
    public boolean placeBlock(@Nullable Player player, Block block, boolean silent, boolean applyPhysics, boolean skipChecks, boolean playSound) {
        boolean placed = this.placeBlock(block, applyPhysics);
        if (placed && playSound && sounds.stonePlace != null) {
            sounds.playPlace(block.getLocation());
        }
        return placed;
    }

    /**
     * A copy of this block under another id with the model turned by the rotation, for one face
     * of a directional block; it gets its own block id.
     */
    public PlacedCustomBlock cloneFor(String newId, BlockRotation rotation) {
        int newBlockId = IdCacheManager.getInstance().allocateBlockId(getType(), realBlockType, namespace, newId);
        PlacedCustomBlock clone = new PlacedCustomBlock(configFile, namespace, newId, getType(), newBlockId, realBlockType,
                breakParticles, dropWhenMined, lightLevel, breakToolsBlacklist, breakToolsWhitelist, eventsToolsBlacklist, eventsToolsWhitelist,
                hardness, shiftUp, placeableOnOtherRealWire, placeableOnWater, placeableOnLava, rotation.x, rotation.y, customVariants);
        clone.sounds.stoneBreak = sounds.stoneBreak;
        clone.sounds.stonePlace = sounds.stonePlace;
        clone.sounds.stoneHit = sounds.stoneHit;
        clone.sounds.stoneStep = sounds.stoneStep;
        clone.sounds.stoneFall = sounds.stoneFall;
        clone.noExplosion = noExplosion;
        clone.blastResistance = blastResistance;
        clone.dropOnSilkTouch = dropOnSilkTouch;
        clone.dropOnShears = dropOnShears;
        return clone;
    }

    public static boolean isPlacedBlock(@Nullable CustomItem item) {
        return item instanceof PlacedCustomBlock;
    }

    public static boolean isCustomBlock(Block block) {
        return ItemRegistry.isCustomBlock(block);
    }

    public static boolean isNoteBlock(Material type) {
        return type == Material.NOTE_BLOCK;
    }

    public static boolean isMushroomBlock(Material type) {
        return type == Material.BROWN_MUSHROOM_BLOCK || type == Material.RED_MUSHROOM_BLOCK || type == Material.MUSHROOM_STEM;
    }

    public static boolean isChorusPlant(Material type) {
        return type == Material.CHORUS_PLANT;
    }

    /**
     * Whether the material is one of the vanilla carriers of custom blocks.
     */
    public static boolean isModelBlock(Material type) {
        return isNoteBlock(type) || isMushroomBlock(type) || isChorusPlant(type) || type == Material.TRIPWIRE || type == Material.SPAWNER;
    }
}
