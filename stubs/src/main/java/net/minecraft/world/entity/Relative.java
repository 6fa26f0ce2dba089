// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity;

import java.util.Set;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

public enum Relative {
    X, Y, Z, Y_ROT, X_ROT, DELTA_X, DELTA_Y, DELTA_Z, ROTATE_DELTA;

    public static final StreamCodec<ByteBuf, Set<Relative>> SET_STREAM_CODEC = StreamCodec.kept();
    /** SET_STREAM_CODEC under the name the obfuscated callers read. */
    public static final StreamCodec<ByteBuf, Set<Relative>> m = SET_STREAM_CODEC;
}
