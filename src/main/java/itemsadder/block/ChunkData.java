/*
 * Holds a chunk's state: a map from string keys to BlockData2 records plus three optional Palette
 * values for blocks, biomes and crop seeds. The palettes use bits 2, 4 and 8 of hasBits, while the
 * map has no bit and counts as present when it is non-null. newInstance(true) builds the map
 * through initBlock as a ConcurrentHashMap, and newInstance(false) leaves it null until setBlock
 * supplies one. Map delegates such as putBlock and getBlockCount therefore need one of those calls
 * first.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class ChunkData implements Message2 {

    /**
     * May be null; every map delegate below dereferences it directly.
     */
    Map<String, BlockData2> block;
    Palette blocksPalette;
    Palette biomesPalette;
    Palette cropsSeedsPalette;
    // one bit per optional field, set when the field has a value
    int hasBits;
    public static final MessageSchema<ChunkData> SCHEMA = SectionSchema.INSTANCE;

    /**
     * Creates the map only when none is there, so a second call, or a call after setBlock, keeps
     * the existing map and its entries.
     */
    final ChunkData initBlock() {
        if (this.block == null) {
            this.block = new ConcurrentHashMap<>();
        }
        return this;
    }

    public static ChunkData newInstance() {
        return ChunkData.newInstance(true);
    }

    public static ChunkData newInstance(boolean markAsImmutable) {
        // With true the map is ready for use; with false block stays null.
        return markAsImmutable ? new ChunkData().initBlock() : new ChunkData();
    }

    public Map<String, BlockData2> getBlock() {
        // Returns the live map, not a copy, so changes made through it show up in this message.
        return this.block;
    }

    /**
     * Replaces the map reference wholesale; passing null makes the delegates below throw
     * NullPointerException.
     */
    public ChunkData setBlock(Map<String, BlockData2> value) {
        this.block = value;
        return this;
    }

    public ChunkData putBlock(String key, BlockData2 value) {
        // A ConcurrentHashMap rejects null keys and values, so when initBlock built the map this
        // put throws NullPointerException for them.
        this.block.put(key, value);
        return this;
    }

    public int getBlockCount() {
        return this.block.size();
    }

    public boolean containsBlock(String key) {
        return this.block.containsKey(key);
    }

    public boolean containsBlockValue(BlockData2 value) {
        return this.block.containsValue(value);
    }

    public BlockData2 getBlock(String key) {
        return this.block.get(key);
    }

    public BlockData2 removeBlock(String key) {
        return this.block.remove(key);
    }

    public boolean removeBlock(String key, BlockData2 value) {
        // Removes only when the key is currently mapped to an equal value, and reports whether it
        // did.
        return this.block.remove(key, value);
    }

    public Palette getBlocksPalette() {
        // Bit value 2 guards blocksPalette; bit value 1 is not used, since the map carries no bit.
        return (hasBits & 2) == 0 ? null : blocksPalette;
    }

    public ChunkData setBlocksPalette(Palette value) {
        this.blocksPalette = value;
        this.hasBits |= 2;
        return this;
    }

    public ChunkData clearBlocksPalette() {
        this.blocksPalette = null;
        this.hasBits &= ~2;
        return this;
    }

    public boolean hasBlocksPalette() {
        return (hasBits & 2) == 2;
    }

    public Palette getBiomesPalette() {
        return (hasBits & 4) == 0 ? null : biomesPalette;
    }

    public ChunkData setBiomesPalette(Palette value) {
        this.biomesPalette = value;
        this.hasBits |= 4;
        return this;
    }

    public ChunkData clearBiomesPalette() {
        this.biomesPalette = null;
        this.hasBits &= ~4;
        return this;
    }

    public boolean hasBiomesPalette() {
        return (hasBits & 4) == 4;
    }

    public Palette getCropsSeedsPalette() {
        return (hasBits & 8) == 0 ? null : cropsSeedsPalette;
    }

    public ChunkData setCropsSeedsPalette(Palette value) {
        this.cropsSeedsPalette = value;
        this.hasBits |= 8;
        return this;
    }

    public ChunkData clearCropsSeedsPalette() {
        this.cropsSeedsPalette = null;
        this.hasBits &= ~8;
        return this;
    }

    public boolean hasCropsSeedsPalette() {
        return (hasBits & 8) == 8;
    }

    @Override
    public MessageSchema<ChunkData> getSchema() {
        return SectionSchema.INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ChunkData other = (ChunkData) obj;
        // Map equality compares entries with BlockData2.equals, so two chunks match when they hold
        // equal records under the same keys.
        if (!Objects.equals(this.block, other.block)) {
            return false;
        }
        if (!Objects.equals(this.blocksPalette, other.blocksPalette)) {
            return false;
        }
        if (!Objects.equals(this.biomesPalette, other.biomesPalette)) {
            return false;
        }
        if (!Objects.equals(this.cropsSeedsPalette, other.cropsSeedsPalette)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = 31 * hash + (Objects.hashCode(this.block));
        hash = 31 * hash + (Objects.hashCode(this.blocksPalette));
        hash = 31 * hash + (Objects.hashCode(this.biomesPalette));
        hash = 31 * hash + (Objects.hashCode(this.cropsSeedsPalette));
        return hash;
    }

    @Override
    public String toString() {
        List<String> items = new ArrayList<>();

        // The map is shown only when it has entries, rather than by a presence bit.
        if (!this.block.isEmpty()) {
            items.add("block=" + getBlock());
        }
        if (hasBlocksPalette()) {
            items.add("blocksPalette=" + getBlocksPalette());
        }
        if (hasBiomesPalette()) {
            items.add("biomesPalette=" + getBiomesPalette());
        }
        if (hasCropsSeedsPalette()) {
            items.add("cropsSeedsPalette=" + getCropsSeedsPalette());
        }

        return "PChunk{" + String.join(", ", items) + "}";
    }
}
