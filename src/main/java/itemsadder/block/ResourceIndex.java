/*
 * Maps entry names to their locations and holds the base offset that readEntry adds to each entry
 * offset.
 */
package itemsadder.block;

import java.io.IOException;
import java.util.HashMap;

public class ResourceIndex {
    public int offset;
    public final HashMap entries = new HashMap();

    public ResourceIndex() {
    }

    public ResourceIndex(int offset) {
        this.offset = offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void addEntry(String entry, EntryLocation location) {
        this.entries.put(entry, location);
    }

    public EntryLocation getEntry(String entry) {
        return (EntryLocation) this.entries.get(entry);
    }

    public void clear() {
        this.offset = 0;
        this.entries.clear();
    }

    /**
     * The writer starts with MAX_HEADER_SIZE capacity and the magic bytes already written, and
     * updates this index as entries are added.
     */
    IndexWriter newWriter() throws IOException {
        return new IndexWriter(this, RegionFile.MAX_HEADER_SIZE, true);
    }
}
