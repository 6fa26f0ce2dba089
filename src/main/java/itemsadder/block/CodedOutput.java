package itemsadder.block;

import java.io.IOException;

/**
 * Field writer of the region storage format.
 */
public interface CodedOutput {
    void writeInt32(int number, int value, boolean repeated) throws IOException;

    void writeBool(int number, boolean value, boolean repeated) throws IOException;

    void writeString(int number, String value, boolean repeated) throws IOException;

    <T> void writeMessage(int number, T value, MessageSchema<T> schema, boolean repeated) throws IOException;
}
