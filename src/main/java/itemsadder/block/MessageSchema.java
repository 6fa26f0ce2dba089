package itemsadder.block;

import java.io.IOException;

/**
 * Reads and writes one kind of message field by field. A schema overrides newMessage or
 * createDefault, each falls back on the other.
 */
public interface MessageSchema<T> {
    default T newMessage() {
        return createDefault();
    }

    default T createDefault() {
        return newMessage();
    }

    Class getMessageClass();

    String getSimpleName();

    String getClassName();

    boolean isInitialized(T message);

    void mergeFrom(CodedInput input, T message) throws IOException;

    void writeTo(CodedOutput output, T message) throws IOException;

    String getFieldName(int number);

    int getFieldNumber(String name);
}
