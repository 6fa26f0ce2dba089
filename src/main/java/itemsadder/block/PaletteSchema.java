/*
 * Reads and writes Palette messages, storing each map entry as a nested DataEntry under field 1.
 * mergeFrom puts each decoded entry into the existing map, so a repeated key keeps the last value
 * read, and it makes sure a map exists before returning. writeTo builds a new DataEntry for each
 * map entry and writes it while holding the map's monitor. The Object overloads cast and forward,
 * and the name data maps to 1.
 */
package itemsadder.block;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PaletteSchema implements MessageSchema {
    static final PaletteSchema INSTANCE = new PaletteSchema();

    private static final Map FIELD_IDS = new HashMap();
    static {
        FIELD_IDS.put("data", 1);
    }

    public Palette newPalette() {
        return Palette.create();
    }

    @Override
    public Class getMessageClass() {
        return Palette.class;
    }

    @Override
    public String getSimpleName() {
        return Palette.class.getSimpleName();
    }

    @Override
    public String getClassName() {
        return Palette.class.getName();
    }

    @Deprecated
    public boolean isInitialized(Palette message) {
        return true;
    }

    public void mergeFrom(CodedInput input, Palette message) throws IOException {
        for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
            switch (number) {
                case 0:
                    message.initEntries();
                    return;
                case 1:
                {
                    if (message.entries == null) {
                        message.entries = new ConcurrentHashMap<>();
                    }
                    DataEntry entry = (DataEntry) input.readMessage(null, DataEntry.SCHEMA);
                    // A record with no key is stored under 0, because getKey returns 0 while the
                    // key bit is down; for example, a record carrying only the value stone maps 0
                    // to stone.
                    message.entries.put(entry.getKey(), entry.getValue());
                    break;
                }

                default:
                    input.skipField(number, this);
            }
        }
    }

    public void writeTo(CodedOutput output, Palette data) throws IOException {
        // Iterating a ConcurrentHashMap tolerates concurrent updates, so this monitor only
        // excludes code that synchronizes on the same map object.
        synchronized (data.entries) {
            for (Map.Entry entry : (Set<Map.Entry>) data.entries.entrySet()) {
                // Records follow the map's iteration order, not insertion order.
                output.writeMessage(1, DataEntry.create()
                        .setKey(((Integer) entry.getKey()).intValue())
                        .setValue((String) entry.getValue()), DataEntry.SCHEMA, true);
            }
        }
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
            case 1:
                return "data";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        final Integer number = (Integer) FIELD_IDS.get(name);
        return number == null ? 0 : number.intValue();
    }

    @Override
    public void writeTo(CodedOutput output, Object message) throws IOException {
        writeTo(output, (Palette) message);
    }

    @Override
    public void mergeFrom(CodedInput input, Object message) throws IOException {
        mergeFrom(input, (Palette) message);
    }

    @Override
    public Object createDefault() {
        return newPalette();
    }

    @Override
    @Deprecated
    public boolean isInitialized(Object message) {
        return isInitialized((Palette) message);
    }
}
