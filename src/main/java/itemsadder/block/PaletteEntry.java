/*
 * Pairs a string key with a BlockData2 value as one palette entry, with each field guarded by its
 * own hasBits bit (1 for key, 2 for value). Setters raise the bit, clear methods null the field
 * and drop the bit, and getters return null while the bit is down. PaletteEntrySchema fills the
 * fields directly during decoding. equals and hashCode compare the stored references, and toString
 * lists only the fields that are present.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class PaletteEntry implements Message2 {

    String key;
    BlockData2 value;
    // one bit per optional field, set when the field has a value
    int hasBits;
    public static final MessageSchema<PaletteEntry> SCHEMA = PaletteEntrySchema.INSTANCE;

    final PaletteEntry markAsImmutable() {
        return this;
    }

    public static PaletteEntry newInstance() {
        return PaletteEntry.newInstance(true);
    }

    public static PaletteEntry newInstance(boolean markAsImmutable) {
        return markAsImmutable ? new PaletteEntry().markAsImmutable() : new PaletteEntry();
    }

    public String getKey() {
        // Null comes back both when the key is unset and when it was set to null; hasKey separates
        // the two cases.
        return ((int) (hasBits & 1)) == 0 ? null : key;
    }

    public PaletteEntry setKey(String value) {
        this.key = value;
        this.hasBits |= (int) 1;
        return this;
    }

    public PaletteEntry clearKey() {
        this.key = null;
        this.hasBits &= ~(int) 1;
        return this;
    }

    public boolean hasKey() {
        return ((int) (hasBits & 1)) == 1;
    }

    public BlockData2 getValue() {
        return ((int) (hasBits & 2)) == 0 ? null : value;
    }

    public PaletteEntry setValue(BlockData2 value) {
        // The parameter shadows the field, so this.value is needed to store it.
        this.value = value;
        this.hasBits |= (int) 2;
        return this;
    }

    public PaletteEntry clearValue() {
        this.value = null;
        this.hasBits &= ~(int) 2;
        return this;
    }

    public boolean hasValue() {
        return ((int) (hasBits & 2)) == 2;
    }

    @Override
    public MessageSchema<PaletteEntry> getSchema() {
        return PaletteEntrySchema.INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        PaletteEntry other = (PaletteEntry) obj;
        // Both comparisons go through Objects.equals, so two null keys count as equal.
        if (!Objects.equals(this.key, other.key)) {
            return false;
        }
        if (!Objects.equals(this.value, other.value)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // Example: with key and value both null this gives 31*(31*1+0)+0 = 961.
        hash = 31 * hash + (Objects.hashCode(this.key));
        hash = 31 * hash + (Objects.hashCode(this.value));
        return hash;
    }

    @Override
    public String toString() {
        List<String> items = new ArrayList<>();

        if (hasKey()) {
            items.add("key=" + getKey());
        }
        if (hasValue()) {
            items.add("value=" + getValue());
        }

        // Example: with only the key set to stone this gives BlockEntry{key=stone}.
        return "BlockEntry{" + String.join(", ", items) + "}";
    }
}
