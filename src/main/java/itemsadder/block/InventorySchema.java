/*
 * Reads and writes Inventory2 as a sequence of field 1 strings, one per item. mergeFrom appends
 * each string to the message's list, creating the list first if needed. It stops at field number 0
 * and leaves a list in place even for empty input. writeTo locks the synchronized list and writes
 * each item in order. The Object overloads cast and forward; the field name item maps to 1.
 */
package itemsadder.block;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InventorySchema implements MessageSchema {
    static final InventorySchema INSTANCE = new InventorySchema();

    private static final Map FIELD_IDS = new HashMap();

    public Inventory2 newInventory() {
        return Inventory2.create();
    }

    @Override
    public Class getMessageClass() {
        return Inventory2.class;
    }

    @Override
    public String getSimpleName() {
        return Inventory2.class.getSimpleName();
    }

    @Override
    public String getClassName() {
        return Inventory2.class.getName();
    }

    @Deprecated
    public boolean isInitialized(Inventory2 message) {
        return true;
    }

    public void mergeFrom(CodedInput input, Inventory2 message)
            throws IOException {
        // Field number 0 ends the loop. Because reads append, merging an input holding x and y
        // into a message holding z yields z, x, y.
        for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
            switch (number) {
                case 0:
                    message.initItems();
                    return;
                case 1:
                    if (message.items == null) {
                        // The synchronized list that initItems makes, so additions share the
                        // lock that writeTo holds.
                        message.initItems();
                    }
                    message.items.add(input.readString());
                    break;
                // Skipping unknown numbers lets data with extra fields still load.
                default:
                    input.skipField(number, this);
            }
        }
    }

    public void writeTo(CodedOutput output, Inventory2 message)
            throws IOException {
        // Holding the list's monitor is needed to iterate a synchronized list without another
        // thread changing it mid-loop; the list methods take the same lock.
        synchronized (message.items) {
            for (String items : (List<String>) message.items) {
                output.writeString(1, items, true);
            }
        }
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
            case 1:
                return "item";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        final Integer number = (Integer) FIELD_IDS.get(name);
        // Names not in FIELD_IDS give 0.
        return number == null ? 0 : number.intValue();
    }

    @Override
    public void writeTo(CodedOutput output, Object message)
            throws IOException {
        writeTo(output, (Inventory2) message);
    }

    @Override
    public void mergeFrom(CodedInput input, Object message)
            throws IOException {
        mergeFrom(input, (Inventory2) message);
    }

    @Override
    public Object createDefault() {
        return newInventory();
    }

    @Override
    @Deprecated
    public boolean isInitialized(Object message) {
        return isInitialized((Inventory2) message);
    }

    static {
        FIELD_IDS.put("item", 1);
    }
}
