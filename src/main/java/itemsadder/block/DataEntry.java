/*
 * Holds one integer key and one optional string value as a message, with a presence bit per field
 * in hasBits: 1 for key, 2 for value. Setters store the value and raise its bit, and clear methods
 * reset both. Getters return 0 or null while the bit is down, so a key set to 0 still counts as
 * present. DataEntrySchema reads and writes instances by these same bits, and PaletteSchema turns
 * each map entry into one DataEntry.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class DataEntry implements Message2 {
    // Values
    int key;
    String value;
    // Other
    int hasBits;
    /**
     * Shared schema singleton, passed when entries are read or written nested inside another
     * message.
     */
    public static final MessageSchema SCHEMA = DataEntrySchema.INSTANCE;

    /**
     * No field has a non-zero default, so this only returns the instance; DataEntrySchema also
     * calls it when a read reaches the end marker.
     */
    final DataEntry initDefaults() {
        return this;
    }

    public static DataEntry create() {
        return create(true);
    }

    public static DataEntry create(boolean setDefaults) {
        return setDefaults ? (new DataEntry()).initDefaults() : new DataEntry();
    }

    public int getKey() {
        return (this.hasBits & 1) == 0 ? 0 : this.key;
    }

    public DataEntry setKey(int value) {
        this.key = value;
        this.hasBits |= 1;
        return this;
    }

    public DataEntry clearKey() {
        this.key = 0;
        this.hasBits &= ~1;
        return this;
    }

    public boolean hasKey() {
        return (this.hasBits & 1) == 1;
    }

    public String getValue() {
        return (this.hasBits & 2) == 0 ? null : this.value;
    }

    public DataEntry setValue(String value) {
        this.value = value;
        this.hasBits |= 2;
        return this;
    }

    public DataEntry clearValue() {
        this.value = null;
        this.hasBits &= ~2;
        return this;
    }

    public boolean hasValue() {
        return (this.hasBits & 2) == 2;
    }

    @Override
    public MessageSchema getSchema() {
        return DataEntrySchema.INSTANCE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            DataEntry it = (DataEntry)o;
            // Compares raw fields rather than presence bits, so a cleared key, a never-set key and
            // a present key of 0 all compare equal.
            if (!Objects.equals(this.key, it.key)) {
                return false;
            } else if (!Objects.equals(this.value, it.value)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + Integer.hashCode(this.key);
        result = 31 * result + (this.value == null ? 0 : this.value.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists only fields whose bit is set; for key 5 and no value the result is
        // DataEntry{key=5}.
        List lowerHeaderValues = new ArrayList();
        if (this.hasKey()) {
            lowerHeaderValues.add("key=" + this.getKey());
        }

        if (this.hasValue()) {
            lowerHeaderValues.add("value=" + this.getValue());
        }

        return "DataEntry{" + String.join(", ", lowerHeaderValues) + "}";
    }
}
