/*
 * Reads and writes FixedGlitchedChunks, with each chunk string as one record of field 1; unknown
 * numbers are skipped. mergeFrom appends to the message's existing list, so merging twice
 * concatenates, and it makes sure a list exists before returning. writeTo holds the list's lock
 * while iterating, so other synchronized list calls wait until it finishes. The Object overloads
 * cast and forward, and the field name chunk maps to 1.
 */
package itemsadder.block;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FixedGlitchedChunksSchema implements MessageSchema {
    static final FixedGlitchedChunksSchema INSTANCE = new FixedGlitchedChunksSchema();
    private static final Map FIELD_IDS = new HashMap();

    public FixedGlitchedChunks newFixedGlitchedChunks() {
        return FixedGlitchedChunks.create();
    }

    @Override
    public Class getMessageClass() {
        return FixedGlitchedChunks.class;
    }

    @Override
    public String getSimpleName() {
        return FixedGlitchedChunks.class.getSimpleName();
    }

    @Override
    public String getClassName() {
        return FixedGlitchedChunks.class.getName();
    }

    @Deprecated
    public boolean isInitialized(FixedGlitchedChunks message) {
        return true;
    }

    public void mergeFrom(CodedInput input, FixedGlitchedChunks message) throws IOException {
        // Loops until readFieldNumber returns 0. Each field 1 appends one string, keeping input
        // order; for example, inputs a and b read into a message already holding c give c, a, b.
        while (true) {
            int number = input.readFieldNumber(this);
            switch (number) {
                case 0:
                    // Guarantees a non-null list even when the input held no chunks.
                    message.initChunks();
                    return;
                case 1:
                    if (message.chunks == null) {
                        // Uses the synchronized list that initChunks makes, so additions share the
                        // lock that writeTo holds.
                        message.initChunks();
                    }

                    message.chunks.add(input.readString());
                    break;
                default:
                    input.skipField(number, this);
            }
        }
    }

    public void writeTo(CodedOutput output, FixedGlitchedChunks message) throws IOException {
        // Iterating a synchronized list needs its monitor held by hand. The list's own methods
        // lock the same object, so adds from other threads wait until writing ends.
        synchronized (message.chunks) {
            for (String chunk : (List<String>) message.chunks) {
                output.writeString(1, chunk, true);
            }
        }
    }

    @Override
    public String getFieldName(int number) {
        switch (number) {
            case 1:
                return "chunk";
            default:
                return null;
        }
    }

    @Override
    public int getFieldNumber(String name) {
        Integer number = (Integer) FIELD_IDS.get(name);
        return number == null ? 0 : number.intValue();
    }

    @Override
    public void writeTo(CodedOutput output, Object message) throws IOException {
        this.writeTo(output, (FixedGlitchedChunks) message);
    }

    @Override
    public void mergeFrom(CodedInput input, Object message) throws IOException {
        this.mergeFrom(input, (FixedGlitchedChunks) message);
    }

    @Override
    public Object createDefault() {
        return this.newFixedGlitchedChunks();
    }

    @Override
    @Deprecated
    public boolean isInitialized(Object message) {
        return this.isInitialized((FixedGlitchedChunks) message);
    }

    static {
        FIELD_IDS.put("chunk", 1);
    }
}
