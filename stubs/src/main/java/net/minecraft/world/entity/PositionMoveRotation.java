// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public record PositionMoveRotation(Vec3 position, Vec3 deltaMovement, float yRot, float xRot) {
    public static final StreamCodec<ByteBuf, PositionMoveRotation> STREAM_CODEC = StreamCodec.kept();
    /** STREAM_CODEC under the name the obfuscated callers read. */
    public static final StreamCodec<ByteBuf, PositionMoveRotation> a = STREAM_CODEC;
}
