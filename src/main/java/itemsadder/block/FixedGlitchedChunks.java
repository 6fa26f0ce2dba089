/*
 * Holds an ordered list of chunk strings as a message, which FixedGlitchedChunksSchema reads and
 * writes under field number 1. create() and each read give it a synchronized list through
 * initChunks, and the schema locks that list while writing. setChunks replaces the list with
 * whatever is passed. The add, count and get methods act directly on the current list.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class FixedGlitchedChunks implements Message2 {
    // Values
    List chunks;
    // Other
    private int hasBits;
    public static final MessageSchema SCHEMA = FixedGlitchedChunksSchema.INSTANCE;

    final FixedGlitchedChunks initChunks() {
        // Only fills a missing list, so calling it again keeps the existing chunks; the
        // synchronized wrapper supplies the lock that writeTo holds.
        if (chunks == null) chunks = Collections.synchronizedList(new ArrayList<>());
        return this;
    }

    public static FixedGlitchedChunks create() {
        return create(true);
    }

    public static FixedGlitchedChunks create(boolean init) {
        // With false, chunks stays null until setChunks or a read supplies a list, and the list
        // methods need one set first.
        return init ? new FixedGlitchedChunks().initChunks() : new FixedGlitchedChunks();
    }

    public List getChunks() {
        return this.chunks;
    }

    public FixedGlitchedChunks setChunks(List it) {
        this.chunks = it;
        return this;
    }

    public FixedGlitchedChunks addChunk(String it) {
        this.chunks.add(it);
        return this;
    }

    public FixedGlitchedChunks addAllChunks(List it) {
        this.chunks.addAll(it);
        return this;
    }

    public int chunkCount() {
        return this.chunks.size();
    }

    public String getChunk(int index) {
        return (String) this.chunks.get(index);
    }

    @Override
    public MessageSchema getSchema() {
        return FixedGlitchedChunksSchema.INSTANCE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o != null && this.getClass() == o.getClass()) {
            FixedGlitchedChunks it = (FixedGlitchedChunks) o;
            // Equality and hashCode follow List equality, so chunk order matters and two null
            // lists are equal.
            if (!Objects.equals(this.chunks, it.chunks)) return false;
            return true;
        } else return false;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.chunks == null ? 0 : this.chunks.hashCode());
        return result;
    }

    @Override
    public String toString() {
        List lowerHeaderValues = new ArrayList();
        if (!this.chunks.isEmpty()) lowerHeaderValues.add("chunk=" + this.getChunks());
        return "PFixedGlitchedChunks{" + String.join(", ", lowerHeaderValues) + "}";
    }
}
