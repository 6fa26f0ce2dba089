/*
 * Reads and writes PaletteEntry as field 1, a string key, and field 2, a nested BlockData2 encoded
 * with BlockData2Schema. mergeFrom loops over field numbers until it reads 0, assigning each field
 * and raising its bit. writeTo emits only the fields whose bits are up, key first. The name and
 * number lookups use the same numbers 1 and 2.
 */
package itemsadder.block;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class PaletteEntrySchema implements MessageSchema<PaletteEntry> 
{

    static final PaletteEntrySchema INSTANCE = new PaletteEntrySchema();
    private static final Map<String, Integer> FIELD_NUMBERS = new HashMap<>();
    static 
    {
        FIELD_NUMBERS.put("key", 1);
        FIELD_NUMBERS.put("value", 2);
    }

    @Override
    public PaletteEntry newMessage() 
    {
        return PaletteEntry.newInstance();
    }

    @Override
    public Class<PaletteEntry> getMessageClass() 
    {
        return PaletteEntry.class;
    }

    @Override
    public String getSimpleName() 
    {
        return PaletteEntry.class.getSimpleName();
    }

    @Override
    public String getClassName() 
    {
        return PaletteEntry.class.getName();
    }

    @Override
    @Deprecated
    public boolean isInitialized(PaletteEntry message) 
    {
        return true;
    }

    @Override
    public void mergeFrom(final CodedInput input, final PaletteEntry message) throws IOException 
    {
        // Keeps reading until field number 0, which is the only way out.
        for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this)) 
        {
            switch (number) 
            {
                case 0:
                    message.markAsImmutable();
                    return;
                case 1:
                    // A repeated key overwrites the earlier one, so the last key read wins.
                    message.key = input.readString();
                    message.hasBits |= (int) 1;
                    break;
                case 2:
                    // The existing value and BlockData2's schema go to readMessage, whose result
                    // becomes the new value.
                    message.value = input.<BlockData2>readMessage(message.value, BlockData2.SCHEMA);
                    message.hasBits |= (int) 2;
                    break;
                default:
                    // Unknown numbers are skipped, so an entry with extra fields still decodes.
                    input.skipField(number, this);
            }
        }
    }

    @Override
    public void writeTo(final CodedOutput output, final PaletteEntry message) throws IOException 
    {
        if ((int) (message.hasBits & 1) == 1)
        {
            // Key is written before value, following the field numbers.
            output.writeString(1, message.key, false);
        }
        if ((int) (message.hasBits & 2) == 2)
        {
            output.writeMessage(2, message.value, BlockData2.SCHEMA, false);
        }
    }

    @Override
    public String getFieldName(int number) 
    {
        switch (number) 
        {
            case 1:
                return "key";
            case 2:
                return "value";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name) 
    {
        Integer n = FIELD_NUMBERS.get(name);
        // Relies on auto-unboxing; unknown names yield 0, which is not a field number.
        return n == null ? 0 : n;
    }
}
