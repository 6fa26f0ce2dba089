/*
 * Encodes and decodes BlockData2 as numbered fields. mergeFrom pulls field numbers from a
 * CodedInput until it sees 0, filling fields and raising the matching presence bits. writeTo emits
 * only the fields whose bits are up, in field-number order. getFieldName and getFieldNumber
 * translate between the numbers 1 and 2 and the field names, and the static map behind the name
 * lookup is filled once when the class loads.
 */
package itemsadder.block;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class BlockData2Schema implements MessageSchema<BlockData2>
{

    /**
     * Single shared instance, also exposed through BlockData2.SCHEMA and getSchema.
     */
    static final BlockData2Schema INSTANCE = new BlockData2Schema();
    private static final Map<String, Integer> FIELD_NUMBERS = new HashMap<>();
    static
    {
        FIELD_NUMBERS.put("blockId", 1);
        FIELD_NUMBERS.put("additionalProperties", 2);
    }

    @Override
    public BlockData2 newMessage()
    {
        return BlockData2.newInstance();
    }

    @Override
    public Class<BlockData2> getMessageClass()
    {
        return BlockData2.class;
    }

    @Override
    public String getSimpleName()
    {
        return BlockData2.class.getSimpleName();
    }

    @Override
    public String getClassName()
    {
        return BlockData2.class.getName();
    }

    @Override
    @Deprecated
    public boolean isInitialized(BlockData2 message)
    {
        return true;
    }

    @Override
    public void mergeFrom(final CodedInput input, final BlockData2 message) throws IOException
    {
        // The loop has no exit condition of its own; only field number 0 returns out of it.
        for (int number = input.readFieldNumber(this);; number = input.readFieldNumber(this))
        {
            switch (number)
            {
                case 0:
                    message.markAsImmutable();
                    return;
                case 1: 
                    // A repeated field 1 overwrites the earlier value, so the last one read wins.
                    message.blockId = input.readInt32();
                    message.hasBits |= (int)1;
                    break;
                case 2: 
                    // The current nested value and CustomBlockData2's schema are both handed to
                    // readMessage, whose result replaces the field.
                    message.additionalProperties = input.<CustomBlockData2>readMessage(message.additionalProperties, CustomBlockData2.SCHEMA);
                    message.hasBits |= (int)2;
                    break;
                default: 
                    // Unrecognised numbers go to skipField, so the read carries on past them.
                    input.skipField(number, this);
            }
        }
    }

    @Override
    public void writeTo(final CodedOutput output, final BlockData2 message) throws IOException
    {
        // Only fields whose bits are up are written, blockId first, then the nested record.
        if ((int)(message.hasBits & 1) == 1)
        {
            output.writeInt32(1, message.blockId, false);
        }
        if ((int)(message.hasBits & 2) == 2)
        {
            output.writeMessage(2, message.additionalProperties, CustomBlockData2.SCHEMA, false);
        }
    }

    @Override
    public String getFieldName(int number)
    {
        switch (number)
        {
            case 1: return "blockId";
            case 2: return "additionalProperties";
            // Numbers other than 1 and 2 give null, matching the 0 that getFieldNumber returns for
            // unknown names.
            default: return null;
        }
    }

    @Override
    public int getFieldNumber(String name)
    {
        Integer number = FIELD_NUMBERS.get(name);
        // Unknown names map to 0, which is not one of the two field numbers.
        return number == null ? 0 : number.intValue();
    }

}
