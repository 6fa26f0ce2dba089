// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

/** Keeps the encoded value with the buffer and gives it back on decode (no wire format here). */
public interface StreamCodec<B, V> {
    void encode(B buffer, V value);

    V decode(B buffer);

    static <B, V> StreamCodec<B, V> kept() {
        return new StreamCodec<>() {
            @Override
            public void encode(B buffer, V value) {
                if (buffer instanceof FriendlyByteBuf f) f.pushCodecValue(value);
            }

            @Override
            @SuppressWarnings("unchecked")
            public V decode(B buffer) {
                return buffer instanceof FriendlyByteBuf f ? (V) f.pollCodecValue() : null;
            }
        };
    }
}
