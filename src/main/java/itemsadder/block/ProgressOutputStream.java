/*
 * FilterOutputStream that forwards each write to the wrapped stream and then tells the listener
 * the total number of bytes written so far.
 */
package itemsadder.block;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

class ProgressOutputStream extends FilterOutputStream {
    private final ProgressListener listener;
    private long bytesWritten;

    ProgressOutputStream(OutputStream out, ProgressListener listener) {
        super(out);
        this.listener = listener;
        this.bytesWritten = 0L;
    }

    /**
     * Overriding the array form matters, since FilterOutputStream's default splits it into
     * single-byte writes. Bytes are counted only after the underlying write returns; for example,
     * writing 4096 and then 1000 bytes reports 4096, then 5096.
     */
    @Override
    public void write(byte @NotNull [] byteArray, int startIndex, int byteCount) throws IOException {
        out.write(byteArray, startIndex, byteCount);

        bytesWritten += byteCount;
        listener.step(bytesWritten);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);

        bytesWritten += 1;
        listener.step(bytesWritten);
    }
}
