package itemsadder.block;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bytes of an encoded message, written to a stream at the end.
 */
public final class WriteBuffer extends ByteArrayOutputStream {
    private WriteBuffer(int size) {
        super(size);
    }

    public static WriteBuffer allocate(int size) {
        return new WriteBuffer(size);
    }

    public static void flushTo(OutputStream out, WriteBuffer buffer) throws IOException {
        buffer.writeTo(out);
        buffer.reset();
    }
}
