package itemsadder.block;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads what MessageOutputWriter writes. A message ends where its stream ends.
 */
public final class MessageInputReader implements CodedInput {
    private final InputStream in;
    private int sizeLimit = 64 << 20;
    private int lastTag;

    public MessageInputReader(InputStream in, boolean bufferedInput) {
        this.in = in;
    }

    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Fails unless the last tag read is the given one (0: the message ended cleanly).
     */
    public void checkLastTag(int expected) throws IOException {
        if (lastTag != expected) {
            throw new IOException("Message ended with tag " + lastTag + ", expected " + expected);
        }
    }

    private long readVarint(boolean eofAllowed) throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = in.read();
            if (b < 0) {
                if (eofAllowed && shift == 0) return -1;
                throw new EOFException("Truncated message");
            }
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
        throw new IOException("Malformed varint");
    }

    private byte[] readBytes() throws IOException {
        int length = (int) readVarint(false);
        if (length < 0 || length > sizeLimit) throw new IOException("Field size out of range: " + length);
        byte[] bytes = in.readNBytes(length);
        if (bytes.length != length) throw new EOFException("Truncated message");
        return bytes;
    }

    @Override
    public int readFieldNumber(MessageSchema schema) throws IOException {
        long tag = readVarint(true);
        lastTag = tag < 0 ? 0 : (int) tag;
        return lastTag >>> 3;
    }

    @Override
    public void skipField(int number, MessageSchema schema) throws IOException {
        if ((lastTag & 7) == MessageOutputWriter.WIRE_VARINT) {
            readVarint(false);
        } else if ((lastTag & 7) == MessageOutputWriter.WIRE_LENGTH_DELIMITED) {
            readBytes();
        } else {
            throw new IOException("Unknown wire type of field " + number);
        }
    }

    @Override
    public int readInt32() throws IOException {
        return (int) readVarint(false);
    }

    @Override
    public boolean readBool() throws IOException {
        return readVarint(false) != 0;
    }

    @Override
    public String readString() throws IOException {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    @Override
    public <T> T readMessage(T message, MessageSchema<T> schema) throws IOException {
        MessageInputReader nested = new MessageInputReader(new ByteArrayInputStream(readBytes()), false);
        nested.setSizeLimit(sizeLimit);
        if (message == null) {
            message = schema.newMessage();
        }
        schema.mergeFrom(nested, message);
        return message;
    }
}
