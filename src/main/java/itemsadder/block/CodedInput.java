package itemsadder.block;

import java.io.IOException;

/**
 * Field reader of the region storage format.
 */
public interface CodedInput {
    /**
     * The number of the next field, 0 at the end of the message.
     */
    int readFieldNumber(MessageSchema schema) throws IOException;

    void skipField(int number, MessageSchema schema) throws IOException;

    int readInt32() throws IOException;

    boolean readBool() throws IOException;

    String readString() throws IOException;

    <T> T readMessage(T message, MessageSchema<T> schema) throws IOException;
}
