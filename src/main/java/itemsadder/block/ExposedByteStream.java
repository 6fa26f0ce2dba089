/*
 * ByteArrayOutputStream that exposes its backing array so callers can patch bytes in place,
 * reserve space by moving the count, and copy out the written prefix.
 */
package itemsadder.block;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class ExposedByteStream extends ByteArrayOutputStream {
    public ExposedByteStream() {
    }

    public ExposedByteStream(int size) {
        super(size);
    }

    /**
     * The array can be longer than size(); only the first size() bytes are written data.
     */
    public byte[] getBuffer() {
        return this.buf;
    }

    /**
     * Overwrites bytes without changing size() or growing the array, so absoluteOffset plus
     * data.length must fit in the current array.
     */
    public void copyInto(byte[] data, int absoluteOffset) {
        System.arraycopy(data, 0, this.buf, absoluteOffset, data.length);
    }

    /**
     * Moves the count forward without writing, leaving whatever bytes the array already held
     * there.
     */
    public void advance(int count) {
        this.count += count;
    }

    public void writeTo(DataOutput out) throws IOException {
        out.write(this.getBuffer(), 0, this.size());
    }

    public void writeToStream(OutputStream out) throws IOException {
        out.write(this.getBuffer(), 0, this.size());
    }

    public ByteArrayInputStream toInputStream() {
        return new ByteArrayInputStream(this.getBuffer(), 0, this.size());
    }

    /**
     * Overwrites from index 0 while size() stays the same.
     */
    public ExposedByteStream replaceContent(byte[] data) {
        System.arraycopy(data, 0, this.buf, 0, data.length);
        return this;
    }
}
