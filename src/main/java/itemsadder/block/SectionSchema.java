/*
 * Reads and writes ChunkData messages with four fields. Field 1 is a repeated block map entry
 * carried as a nested PaletteEntry; fields 2 to 4 are optional Palette sub-messages for blocks,
 * biomes and crop seeds. mergeFrom loops over field numbers until 0, putting block entries into a
 * concurrent map and handing each palette to readMessage, then calls initBlock. writeTo emits each
 * block entry under the map's monitor, then each palette whose presence bit is set. Bits 2, 4 and
 * 8 in hasBits mark the three palettes. The Object overloads cast and forward.
 */
package itemsadder.block;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SectionSchema implements MessageSchema {
    static final SectionSchema INSTANCE = new SectionSchema();

    /**
     * Only getFieldNumber reads this table; its names match what getFieldName returns.
     */
    private static final Map<String, Integer> FIELD_IDS = new HashMap<>();
    static {
        FIELD_IDS.put("block", 1);
        FIELD_IDS.put("blocksPalette", 2);
        FIELD_IDS.put("biomesPalette", 3);
        FIELD_IDS.put("cropsSeedsPalette", 4);
    }

    public ChunkData newSection() {
        return ChunkData.newInstance();
    }

    @Override
    public Class getMessageClass() {
        return ChunkData.class;
    }

    @Override
    public String getSimpleName() {
        return ChunkData.class.getSimpleName();
    }

    @Override
    public String getClassName() {
        return ChunkData.class.getName();
    }

    @Deprecated
    public boolean isInitialized(ChunkData message) {
        return true;
    }

    public void mergeFrom(CodedInput input, ChunkData message) throws IOException {
        for (int number = input.readFieldNumber(this); ; number = input.readFieldNumber(this)) {
            switch (number) {
                case 0:
                    // End of message: initBlock runs before returning, whichever fields were read.
                    message.initBlock();
                    return;
                case 1:
                {
                    // Creates the concurrent map on the first block entry when none exists yet; a
                    // later entry with the same key replaces an earlier one.
                    if (message.block == null) {
                        message.block = new ConcurrentHashMap<>();
                    }
                    PaletteEntry entry = (PaletteEntry) input.readMessage(null, PaletteEntry.SCHEMA);
                    message.block.put(entry.getKey(), entry.getValue());
                    break;
                }
                case 2:
                    // The current palette is handed to readMessage and replaced by its result, and
                    // bit 2 records presence for writeTo.
                    message.blocksPalette = (Palette) input.readMessage(message.blocksPalette, Palette.SCHEMA);
                    message.hasBits |= 2;
                    break;
                case 3:
                    // Bit 4 marks the biomes palette as present.
                    message.biomesPalette = (Palette) input.readMessage(message.biomesPalette, Palette.SCHEMA);
                    message.hasBits |= 4;
                    break;

                case 4:
                    // Bit 8 marks the crop seeds palette as present.
                    message.cropsSeedsPalette = (Palette) input.readMessage(message.cropsSeedsPalette, Palette.SCHEMA);
                    message.hasBits |= 8;
                    break;

                default:
                    input.skipField(number, this);
            }
        }
    }

    public void writeTo(CodedOutput output, ChunkData data) throws IOException {

        // Locks the block map while iterating, ordering writeTo against other code that
        // synchronizes on the same map object.
        synchronized (data.block) {
            for (Map.Entry<String, BlockData2> entry : data.block.entrySet()) {
                // Each map entry becomes a new PaletteEntry, giving one field 1 record per block
                // in map iteration order.
                output.writeMessage(1, PaletteEntry.newInstance().setKey(entry.getKey()).setValue(entry.getValue()), PaletteEntry.SCHEMA, true);
            }
        }

        // Palettes are written only when their presence bit is set, in field order 2, 3, 4, so a
        // palette whose bit is clear is left out.
        if ((data.hasBits & 2) == 2)
            output.writeMessage(2, data.blocksPalette, Palette.SCHEMA, false);

        if ((data.hasBits & 4) == 4)
            output.writeMessage(3, data.biomesPalette, Palette.SCHEMA, false);

        if ((data.hasBits & 8) == 8)
            output.writeMessage(4, data.cropsSeedsPalette, Palette.SCHEMA, false);
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
            case 1:
                return "block";
            case 2:
                return "blocksPalette";
            case 3:
                return "biomesPalette";
            case 4:
                return "cropsSeedsPalette";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        final Integer number = FIELD_IDS.get(name);
        // Names without a field give 0.
        return number == null ? 0 : number.intValue();
    }

    @Override
    public void writeTo(CodedOutput output, Object message) throws IOException {
        writeTo(output, (ChunkData) message);
    }

    @Override
    public void mergeFrom(CodedInput input, Object message) throws IOException {
        mergeFrom(input, (ChunkData) message);
    }

    @Override
    public Object createDefault() {
        return newSection();
    }

    @Override
    @Deprecated
    public boolean isInitialized(Object message) {
        return isInitialized((ChunkData) message);
    }
}
