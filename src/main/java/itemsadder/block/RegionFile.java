/*
 * Keeps keyed objects in one file: a magic prefix, a header size, and an index of fixed-width keys
 * with entry locations, followed by serialized entry data. Subclasses supply serialize,
 * deserialize and isSaveable. get and remove touch only the cache, while loadEntry and getOrLoad
 * read stored entries into it. Nothing reaches disk until flush rebuilds the whole file from the
 * stored entries that are not cached plus the saveable cached ones.
 */
package itemsadder.block;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RegionFile {

    public static final int MAX_ENTRIES = 16384;
    final static int HEADER_ALIGN = 4;
    final static int SECTOR_SIZE = 1024;

    final static byte[] MAGIC = new byte[]{'U', 'L', 6, 1};
    final static int MAGIC_LENGTH = MAGIC.length;
    final static int ENTRY_SIZE = 35;
    /**
     * Largest accepted header size: 4 magic bytes, plus a 4-byte size, plus 1024 * 35, which comes
     * to 35848 bytes.
     */
    final static int MAX_HEADER_SIZE = MAGIC_LENGTH + Integer.BYTES + SECTOR_SIZE * ENTRY_SIZE;
    final static int KEY_LENGTH = 23;
    private RandomAccessFile raf;

    /**
     * The file backing this RegionFile.
     */
    public final File file;

    /**
     * Set by openFile and never cleared by close, so later calls reopen the file instead of
     * returning early.
     */
    boolean opened;

    ResourceIndex header;
	
    @SuppressWarnings("unchecked")
	public final Map cache = new ConcurrentHashMap<>();

    /**
     * Creates missing parent directories, and mode rw creates a missing file. An empty file gives
     * an empty index, while a non-empty file without the magic bytes throws.
     */
    public RegionFile(final File file) throws IOException {
        this.file = file;
        if (file.getParentFile() != null)
            Files.createDirectories(file.getParentFile().toPath());
        openFile();
        readHeader();
    }

	@SuppressWarnings("rawtypes")
	@Deprecated
    public Map getCache() {
        return cache;
    }

	@Nullable
	public Object get(final String key) {
        return cache.get(key);
    }

	/**
	 * Only the cache is changed; the stored entry stays and is copied forward by the next flush,
	 * because it is no longer cached.
	 */
	@Nullable
	public Object remove(String key) {
        return cache.remove(key);
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    private void openFile() throws FileNotFoundException {
        // Reopens only when the descriptor is no longer valid, e.g. after close.
        if (!isOpen()) {
            raf = new RandomAccessFile(this.file, "rw");
            opened = true;
        }
    }

    private boolean isOpen() {
        try {
            if (raf == null)
                return false;
            return raf.getFD().valid();
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Starts from an empty index, so a file shorter than the magic bytes loads with no entries.
     */
    public void readHeader() throws IOException {
        header = new ResourceIndex();
        if (!opened)
            return;
        openFile();
        if (raf.length() < MAGIC_LENGTH) {
            return;
        }

        raf.seek(0);
        byte[] magic = new byte[MAGIC_LENGTH];
        raf.read(magic);
        if (Arrays.equals(MAGIC, magic)) {
            int headerSize = BinaryIo.readInt(raf);
            if (headerSize < 0 || headerSize > MAX_HEADER_SIZE)
                throw new IOException("Invalid CData header size! '" + headerSize + "'. " + getPath());
            header.setOffset(headerSize);
            // headerSize works as an absolute file position that also counts the magic and size
            // fields. Entries, each a 23-character key and two ints, are read until the pointer
            // reaches it.
            while (raf.getFilePointer() < headerSize) {
                String key = BinaryIo.readString(raf, KEY_LENGTH);
                EntryLocation location = new EntryLocation(
                        BinaryIo.readInt(raf),
                        BinaryIo.readInt(raf)
                );
                header.addEntry(key, location);
            }
        } else {
            throw new IOException("Region header not found! " + getPath());
        }
    }

    /**
     * Loads an object from this region, or creates it with the given loader
     * and caches it if it is not stored.
     *
     * @param key           unique identifier for the stored data, max 23 chars.
     * @return the loaded object
     * @throws IOException
     */
    @NotNull
    public Object getOrLoad(String key, Loader loadProcedure) throws IOException {
        Object value = null;
        try {
            value = loadEntry(key);
        } catch (EOFException ignored) {
        }
        // An EOFException from loadEntry counts as a miss. The loader then gets the key, and its
        // result is cached but not written until flush; it must not be null.
        if (value == null) {
            value = loadProcedure.call(key);
            cache.put(key, value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
	@Nullable
	public Object loadEntry(String key) throws IOException {
        // Returns null when the file was never opened, is shorter than the magic bytes, lacks the
        // key, or holds an empty entry.
        if (!opened)
            return null;
        openFile();
        if (raf.length() < MAGIC_LENGTH) {
            return null;
        }
        EntryLocation location = header.getEntry(key);
        if (location == null) return null;

        final ExposedByteStream bs = BinaryIo.readEntry(raf, header, location);
        if (bs.size() > 0) {
            try {
                Object result = deserialize(bs.toInputStream(), location.length);
                // Once the value is cached, the next flush re-serializes it instead of copying its
                // raw bytes.
                cache.put(key, result);
                return result;
            } catch (EOFException e) {
                // Logged and rethrown as a new EOFException, which getOrLoad swallows; other
                // errors propagate after logging.
                PluginLogger.error("Error reading chunk serialized entry '" + key + "'" + getPath(), e);
                throw new EOFException("Chunk stream somehow goes outside the file size.");
            } catch (Throwable e) {
                PluginLogger.error("Error reading chunk serialized entry '" + key + "'" + getPath(), e);
                throw e;
            }
        }
        return null;
    }

    /**
     * Deserializes an object from the provided {@link InputStream}.
     */
	@SuppressWarnings("rawtypes")
	protected abstract Object deserialize(InputStream bin, int length) throws IOException;

    /**
     * Serializes an object into the provided stream.
     *
     * @see #isSaveable(Object)
     */
    protected abstract OutputStream serialize(ExposedByteStream bout, Object objectToSerialize) throws IOException;

    /**
     * @return true if the object can be serialized, false otherwise.
     */
	@SuppressWarnings("rawtypes")
	protected abstract boolean isSaveable(Object dataToSerialize);

    /**
     * Rewrites the file with the stored entries that are not cached plus all
     * saveable cached entries, optionally evicting the cache and closing the
     * file afterwards.
     *
     * @throws FileNotFoundException
     */
    public void flush(boolean hardClose, boolean removeCache) throws FileNotFoundException {
        openFile();
        try {
            ResourceIndex oldHeader = header;
            ResourceIndex newHeader = new ResourceIndex();
            IndexWriter writer = newHeader.newWriter();
            ExposedByteStream data = new ExposedByteStream();

            // Stored entries must be read before the file is truncated, so this copy runs first. A
            // cached key with an unsaveable value is skipped here and in the loop, so flushing
            // removes it from the file. Errors in the loop are logged, and the entries gathered so
            // far are still written.
            copyExistingChunks(oldHeader, writer, data);
            try {
                @SuppressWarnings("rawtypes")
				Iterator cacheIterator = this.cache.entrySet().iterator();
                while (cacheIterator.hasNext()) {
                    @SuppressWarnings("rawtypes")
					Map.Entry next = (Map.Entry) cacheIterator.next();
                    String key = (String) next.getKey();
                    Object rawValue = next.getValue();
                    if (!isSaveable(rawValue)) {
                        if (removeCache) {
                            cacheIterator.remove();
                        }
                        continue;
                    }
                    // write
                    writeEntry(key, rawValue, writer, data);
                    if (removeCache) {
                        cacheIterator.remove();
                    }
                }
            } catch (Throwable e) {
                PluginLogger.error("Failed to write chunks to file " + getPath(), e);
            }
            // The file is cut to index plus data, and both are written from position 0 with the
            // data right after the index. Offsets recorded by the writer are positions within the
            // data buffer.
            writer.lock();
            header = newHeader;
            raf.setLength(writer.size() + data.size());
            raf.seek(0L);
            writer.writeTo(raf);
            data.writeTo(raf);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (hardClose)
            close();
    }

    /**
     * Copies the raw bytes of stored entries that are not cached, under their keys; empty entries
     * are skipped, and a failed copy is logged.
     */
    private void copyExistingChunks(ResourceIndex oldHeader, IndexWriter writer, ExposedByteStream data) throws IOException {
        if (raf.length() < MAGIC_LENGTH)
            return;
        for (Map.Entry copyChunk : (Set<Map.Entry>) oldHeader.entries.entrySet()) {
            String key = (String) copyChunk.getKey();
            EntryLocation copyLoc = (EntryLocation) copyChunk.getValue();
            if (!cache.containsKey(key)) {
                final ExposedByteStream bs = BinaryIo.readEntry(raf, oldHeader, copyLoc);
                if (bs.size() > 0) {
                    try {
                        int dataSize = data.size();
                        bs.writeTo(data);
                        writer.writeEntry(key, dataSize, bs.size());
                    } catch (IOException e) {
                        PluginLogger.error("Failed to save chunk to file " + key + " -> " + getPath());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Serializes into its own buffer and closes the returned stream so buffered output reaches bs.
     * Example: with 120 bytes already in data and 30 in bs, the entry is recorded at 120 with
     * length 30.
     */
    private void writeEntry(String key, Object value, IndexWriter writer, ByteArrayOutputStream data) throws IOException {
        // serialize first so its size is known
        ExposedByteStream bs = new ExposedByteStream();
        serialize(bs, value).close();

        // now write
        int dataSize = data.size();
        bs.writeTo(data);
        writer.writeEntry(key, dataSize, bs.size());
    }

    /**
     * Errors are logged, not thrown. raf is kept, so isOpen sees the invalid descriptor and
     * openFile reopens the file later.
     */
    public void close() {
        if (raf != null) {
            try {
                raf.close();
            } catch (Throwable e) {
                PluginLogger.error("Error closing region file I/O " + getPath(), e);
            }
        }
    }
    
}
