// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

public class FriendlyByteBuf extends WrappedByteBuf {
    /** Values written by the stand-in codecs, read back in order by their decode. */
    final Deque<Object> codecValues;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
        this.codecValues = source instanceof FriendlyByteBuf f ? f.codecValues : new ArrayDeque<>();
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public void pushCodecValue(Object value) { codecValues.addLast(value); }

    public Object pollCodecValue() { return codecValues.pollFirst(); }
}
