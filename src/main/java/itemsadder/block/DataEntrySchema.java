/*
 * Reads and writes DataEntry messages through CodedInput and CodedOutput, and maps the field names
 * key and value to the numbers 1 and 2 and back. mergeFrom loops over field numbers until the
 * input reports 0, and writeTo emits only fields whose presence bit is set. The Object overloads
 * cast and forward to the typed methods. DataEntry.SCHEMA and DataEntry.getSchema both return the
 * one INSTANCE.
 */
package itemsadder.block;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class DataEntrySchema implements MessageSchema {
    static final DataEntrySchema INSTANCE = new DataEntrySchema();

    /**
     * Name-to-number table filled by the static block at the end of the class; only getFieldNumber
     * reads it.
     */
    private static final Map FIELD_IDS = new HashMap();

    public DataEntry newDataEntry() {
        return DataEntry.create();
    }

    @Override
    public Class getMessageClass() {
        return DataEntry.class;
    }

    @Override
    public String getSimpleName() {
        return DataEntry.class.getSimpleName();
    }

    @Override
    public String getClassName() {
        return DataEntry.class.getName();
    }

    @Deprecated
    public boolean isInitialized(DataEntry message) {
        return true;
    }

    public void mergeFrom(CodedInput input, DataEntry message) throws IOException {
        // Reads field numbers until 0, which ends the message. Fields merge into the given
        // message, so a later key or value overwrites an earlier one, and a field absent from the
        // input keeps its current value.
        for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
            switch (number) {
                case 0:
                    message.initDefaults();
                    return;
                case 1:
                    message.key = input.readInt32();
                    message.hasBits |= 1;
                    break;

                case 2:
                    message.value = input.readString();
                    message.hasBits |= 2;
                    break;

                // Numbers other than 1 and 2 are skipped, so unknown fields do not stop the read.
                default:
                    input.skipField(number, this);
            }
        }
    }

    public void writeTo(CodedOutput output, DataEntry message) throws IOException {
        // Fields are written in number order, key then value, and only while present, so a cleared
        // field is left out of the output.
        if ((message.hasBits & 0x1) == 1)
            output.writeInt32(1, message.key, false);

        if ((message.hasBits & 0x2) == 2)
            output.writeString(2, message.value, false);
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
            case 1:
                return "key";
            case 2:
                return "value";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        final Integer number = (Integer) FIELD_IDS.get(name);
        // Unknown names map to 0, the same number mergeFrom treats as the end of a message.
        return number == null ? 0 : number.intValue();
    }

    @Override
    public void writeTo(CodedOutput output, Object message) throws IOException {
        writeTo(output, (DataEntry) message);
    }

    @Override
    public void mergeFrom(CodedInput input, Object message) throws IOException {
        mergeFrom(input, (DataEntry) message);
    }

    @Override
    public Object createDefault() {
        return newDataEntry();
    }

    @Override
    @Deprecated
    public boolean isInitialized(Object message) {
        return isInitialized((DataEntry) message);
    }

    static {
        FIELD_IDS.put("key", 1);
        FIELD_IDS.put("value", 2);
    }
}
