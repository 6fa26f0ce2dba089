/*
 * Serializes CustomBlockData2 as eight numbered fields, from 1 for inventory through 8 for
 * isOtherPluginCustomBlock, with bit value 2^(n-1) of hasBits marking field n. mergeFrom reads
 * field numbers until 0, decodes each by type (nested message, int32, bool or string) and raises
 * its bit. writeTo emits only the fields whose bits are up, in ascending field-number order.
 * getFieldName, getFieldNumber and FIELD_NUMBERS must keep the same numbers as mergeFrom and
 * writeTo, since all four are separate tables.
 */
package itemsadder.block;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class CustomBlockData2Schema implements MessageSchema<CustomBlockData2>
{

    /**
     * Shared instance behind CustomBlockData2.SCHEMA and getSchema.
     */
    static final CustomBlockData2Schema INSTANCE = new CustomBlockData2Schema();
    /**
     * Filled once by the static block below and read only through getFieldNumber.
     */
    private static final Map<String, Integer> FIELD_NUMBERS = new HashMap<>();
    static
    {
        FIELD_NUMBERS.put("inventory", 1);
        FIELD_NUMBERS.put("cropSeedId", 2);
        FIELD_NUMBERS.put("isLiquid", 3);
        FIELD_NUMBERS.put("realBiomeId", 4);
        FIELD_NUMBERS.put("song", 5);
        FIELD_NUMBERS.put("instrument", 6);
        FIELD_NUMBERS.put("fireAge", 7);
        FIELD_NUMBERS.put("isOtherPluginCustomBlock", 8);
    }

    @Override
    public CustomBlockData2 newMessage()
    {
        return CustomBlockData2.newInstance();
    }

    @Override
    public Class<CustomBlockData2> getMessageClass()
    {
        return CustomBlockData2.class;
    }

    @Override
    public String getSimpleName()
    {
        return CustomBlockData2.class.getSimpleName();
    }

    @Override
    public String getClassName()
    {
        return CustomBlockData2.class.getName();
    }

    @Override
    @Deprecated
    public boolean isInitialized(CustomBlockData2 message)
    {
        return true;
    }

    @Override
    public void mergeFrom(final CodedInput input, final CustomBlockData2 message) throws IOException
    {
        // Each pass reads the next field number; the loop ends only through the case 0 return.
        for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch (number)
            {
                case 0:
                    message.markAsImmutable();
                    return;
                case 1: 
                    // The current inventory goes to readMessage together with Inventory2's schema,
                    // and the result replaces the field.
                    message.inventory = input.<Inventory2>readMessage(message.inventory, Inventory2.SCHEMA);
                    message.hasBits |= (int)1;
                    break;
                case 2: 
                    message.cropSeedId = input.readInt32();
                    message.hasBits |= (int)2;
                    break;
                case 3: 
                    // Field 3 takes bit value 4, following 2 to the power of the field number
                    // minus one; field 5, for example, gives 16.
                    message.isLiquid = input.readBool();
                    message.hasBits |= (int)4;
                    break;
                case 4: 
                    message.realBiomeId = input.readInt32();
                    message.hasBits |= (int)8;
                    break;
                case 5: 
                    message.song = input.readString();
                    message.hasBits |= (int)16;
                    break;
                case 6: 
                    message.instrument = input.readInt32();
                    message.hasBits |= (int)32;
                    break;
                case 7: 
                    message.fireAge = input.readInt32();
                    message.hasBits |= (int)64;
                    break;
                case 8: 
                    message.isOtherPluginCustomBlock = input.readBool();
                    message.hasBits |= (int)128;
                    break;
                default: 
                    // Numbers outside 1 to 8 go to skipField, so the read continues past them.
                    input.skipField(number, this);
            }
        }
    }

    @Override
    public void writeTo(final CodedOutput output, final CustomBlockData2 message) throws IOException
    {
        // Checks run in field order, so the output follows the numbers 1 to 8.
        if ((int)(message.hasBits & 1) == 1)
        {
            output.writeMessage(1, message.inventory, Inventory2.SCHEMA, false);
        }
        if ((int)(message.hasBits & 2) == 2)
        {
            output.writeInt32(2, message.cropSeedId, false);
        }
        if ((int)(message.hasBits & 4) == 4)
        {
            output.writeBool(3, message.isLiquid, false);
        }
        if ((int)(message.hasBits & 8) == 8)
        {
            output.writeInt32(4, message.realBiomeId, false);
        }
        if ((int)(message.hasBits & 16) == 16)
        {
            output.writeString(5, message.song, false);
        }
        if ((int)(message.hasBits & 32) == 32)
        {
            output.writeInt32(6, message.instrument, false);
        }
        if ((int)(message.hasBits & 64) == 64)
        {
            output.writeInt32(7, message.fireAge, false);
        }
        if ((int)(message.hasBits & 128) == 128)
        {
            output.writeBool(8, message.isOtherPluginCustomBlock, false);
        }
    }

    @Override
    public String getFieldName(int number)
    {
        switch (number)
        {
            case 1: return "inventory";
            case 2: return "cropSeedId";
            case 3: return "isLiquid";
            case 4: return "realBiomeId";
            case 5: return "song";
            case 6: return "instrument";
            case 7: return "fireAge";
            case 8: return "isOtherPluginCustomBlock";
            // Returns null for numbers outside 1 to 8, mirroring the 0 that getFieldNumber gives
            // for unknown names.
            default: return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        Integer n = FIELD_NUMBERS.get(name);
        // Unboxes the mapped number, or gives 0 for a name absent from FIELD_NUMBERS, including
        // null, since a HashMap accepts a null-key lookup.
        return n == null ? 0 : n.intValue();
    }

}
