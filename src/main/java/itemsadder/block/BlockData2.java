/*
 * Holds one block's record: an int block id and an optional nested CustomBlockData2. Each field is
 * guarded by a bit in hasBits, which its setter raises and its clear method drops. Getters return
 * the default (0 or null) while a bit is down. BlockData2Schema reads and writes these
 * package-private fields directly, raising the same bits as it decodes. equals and hashCode look
 * only at the stored values, while toString prints just the fields whose bits are up.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class BlockData2 implements Message2 {

    int blockId;
    CustomBlockData2 additionalProperties;
    // one bit per optional field, set when the field has a value
    int hasBits;
    /**
     * Shared schema instance; getSchema hands back this same object.
     */
    public static final MessageSchema<BlockData2> SCHEMA = BlockData2Schema.INSTANCE;

    final BlockData2 markAsImmutable() {
        return this;
    }

    public static BlockData2 newInstance() {
        return BlockData2.newInstance(true);
    }

    public static BlockData2 newInstance(boolean markAsImmutable) {
        return markAsImmutable ? new BlockData2().markAsImmutable() : new BlockData2();
    }

    public int getBlockId() {
        // Bit value 1 marks blockId; while it is down the stored value is ignored and 0 comes
        // back.
        return ((int) (hasBits & 1)) == 0 ? 0 : blockId;
    }

    public BlockData2 setBlockId(int value) {
        this.blockId = value;
        this.hasBits |= (int) 1;
        return this;
    }

    public BlockData2 clearBlockId() {
        this.blockId = 0;
        // Masking with ~1 drops only the blockId bit, leaving bit value 2 for additionalProperties
        // untouched.
        this.hasBits &= ~(int) 1;
        return this;
    }

    public boolean hasBlockId() {
        return ((int) (hasBits & 1)) == 1;
    }

    public CustomBlockData2 getAdditionalProperties() {
        // Bit value 2 guards the nested record, so an unset field reads as null.
        return ((int) (hasBits & 2)) == 0 ? null : additionalProperties;
    }

    public BlockData2 setAdditionalProperties(CustomBlockData2 value) {
        this.additionalProperties = value;
        this.hasBits |= (int) 2;
        return this;
    }

    public BlockData2 clearAdditionalProperties() {
        this.additionalProperties = null;
        this.hasBits &= ~(int) 2;
        return this;
    }

    public boolean hasAdditionalProperties() {
        return ((int) (hasBits & 2)) == 2;
    }

    @Override
    public MessageSchema<BlockData2> getSchema() {
        return BlockData2Schema.INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        BlockData2 other = (BlockData2) obj;
        // Presence bits take no part here, so a message whose blockId was cleared equals one where
        // it was never set, since clearing writes 0 back.
        if (!Objects.equals(this.blockId, other.blockId)) {
            return false;
        }
        if (!Objects.equals(this.additionalProperties, other.additionalProperties)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // Worked example: blockId 5 and no properties gives 31*1+5 = 36, then 36*31+0 = 1116.
        hash = 31 * hash + (Objects.hashCode(this.blockId));
        hash = 31 * hash + (Objects.hashCode(this.additionalProperties));
        return hash;
    }

    @Override
    public String toString() {
        List<String> items = new ArrayList<>();

        if (hasBlockId()) {
            items.add("blockId=" + getBlockId());
        }
        if (hasAdditionalProperties()) {
            items.add("additionalProperties=" + getAdditionalProperties());
        }

        // Example: with only blockId 7 set this yields PBlock{blockId=7}.
        return "PBlock{" + String.join(", ", items) + "}";
    }

}
