/*
 * Maps integer keys to string values as a message, which PaletteSchema reads and writes as
 * repeated DataEntry records under field 1. initEntries runs in create() and at the end of each
 * read, and installs a ConcurrentHashMap; setEntries can swap in any map. The lookup, put and
 * remove methods act directly on the current map, so they need it non-null.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class Palette implements Message2 {
    // Values
    Map entries;
    // Other
    private int hasBits;
    public static final MessageSchema SCHEMA = PaletteSchema.INSTANCE;

    final Palette initEntries() {
        if (this.entries == null) {
            // A concurrent map allows puts and removes from several threads without outside
            // locking.
            this.entries = new ConcurrentHashMap();
        }

        return this;
    }

    public static Palette create() {
        return create(true);
    }

    public static Palette create(boolean init) {
        // create(false) leaves entries null until setEntries or a read supplies a map.
        return init ? (new Palette()).initEntries() : new Palette();
    }

    public Map getEntries() {
        return this.entries;
    }

    public Palette setEntries(Map entries) {
        this.entries = entries;
        return this;
    }

    public Palette putEntry(Integer key, String value) {
        // ConcurrentHashMap rejects null keys and values, so putEntry with a null throws while
        // that map type is in use.
        this.entries.put(key, value);
        return this;
    }

    public int entryCount() {
        return this.entries.size();
    }

    public boolean containsKey(Integer key) {
        return this.entries.containsKey(key);
    }

    public boolean containsValue(String value) {
        return this.entries.containsValue(value);
    }

    public String getValue(Integer key) {
        return (String)this.entries.get(key);
    }

    public String removeKey(Integer key) {
        return (String)this.entries.remove(key);
    }

    public boolean removeEntry(Integer key, String value) {
        // Removes only when the key currently maps to this value, and returns whether it did.
        return this.entries.remove(key, value);
    }

    @Override
    public MessageSchema getSchema() {
        return PaletteSchema.INSTANCE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            Palette it = (Palette)o;
            // Compares by Map equality, which ignores iteration order.
            if (!Objects.equals(this.entries, it.entries)) {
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
        result = 31 * result + (this.entries == null ? 0 : this.entries.hashCode());
        return result;
    }

    @Override
    public String toString() {
        List lowerHeaderValues = new ArrayList();
        // Omits data when entries is null or empty.
        if (this.entries != null && !this.entries.isEmpty()) {
            lowerHeaderValues.add("data=" + this.getEntries());
        }

        return "PPalette{" + String.join(", ", lowerHeaderValues) + "}";
    }
}
