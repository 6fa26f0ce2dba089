/*
 * Builds an index header in memory: magic bytes, a 4-byte total size reserved by init and filled
 * in by lock, then one record per entry. Each writeEntry also records the entry in the
 * ResourceIndex and moves its offset to the current header end, so entry offsets are read relative
 * to the header's end.
 */
package itemsadder.block;

import java.io.IOException;

public class IndexWriter extends ExposedByteStream {
    private final ResourceIndex index;
    private boolean locked;

    /**
     * The initial size must leave room for the magic bytes and the reserved size field, because
     * lock patches them in place.
     */
    public IndexWriter(ResourceIndex index, int size, boolean doInit) throws IOException {
        super(size);
        this.index = index;
        if (doInit) this.init();
    }

    void init() throws IOException {
        this.write(RegionFile.MAGIC);
        // Reserve room for the index size, filled in by lock()
        this.advance(4);
    }

    void writeEntry(String entry, int offset, int length) throws IOException {
        if (this.locked) throw new IOException("This buffer is locked!");
        // Record layout: name length, name bytes in the platform default charset, offset, length,
        // all ints big-endian.
        final byte[] buffer = entry.getBytes();
        this.write(BinaryIo.encodeInt(buffer.length));
        this.write(buffer);
        this.write(BinaryIo.encodeInt(offset));
        this.write(BinaryIo.encodeInt(length));
        this.index.setOffset(this.size());
        this.index.addEntry(entry, new EntryLocation(offset, length));
    }

    /**
     * Writes the total header length just after the magic bytes; after this writeEntry throws.
     */
    public void lock() {
        this.copyInto(BinaryIo.encodeInt(this.size()), RegionFile.MAGIC.length);
        this.locked = true;
    }
}
