package itemsadder.block;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes fields as tag (field number and wire type as a varint), then a varint for numbers and
 * booleans, or a varint length and the bytes for strings and nested messages.
 */
public final class MessageOutputWriter implements CodedOutput {
    static final int WIRE_VARINT = 0;
    static final int WIRE_LENGTH_DELIMITED = 2;

    private final WriteBuffer buffer;

    public MessageOutputWriter(WriteBuffer buffer, OutputStream out) {
        this.buffer = buffer;
    }

    private void writeVarint(long value) {
        while ((value & ~0x7FL) != 0) {
            buffer.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        buffer.write((int) value);
    }

    private void writeTag(int number, int wireType) {
        writeVarint((number << 3) | wireType);
    }

    private void writeBytes(int number, byte[] bytes) {
        writeTag(number, WIRE_LENGTH_DELIMITED);
        writeVarint(bytes.length);
        buffer.write(bytes, 0, bytes.length);
    }

    @Override
    public void writeInt32(int number, int value, boolean repeated) {
        writeTag(number, WIRE_VARINT);
        writeVarint(value);
    }

    @Override
    public void writeBool(int number, boolean value, boolean repeated) {
        writeTag(number, WIRE_VARINT);
        writeVarint(value ? 1 : 0);
    }

    @Override
    public void writeString(int number, String value, boolean repeated) {
        writeBytes(number, value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public <T> void writeMessage(int number, T value, MessageSchema<T> schema, boolean repeated) throws IOException {
        WriteBuffer nested = WriteBuffer.allocate(256);
        schema.writeTo(new MessageOutputWriter(nested, null), value);
        writeBytes(number, nested.toByteArray());
    }
}
