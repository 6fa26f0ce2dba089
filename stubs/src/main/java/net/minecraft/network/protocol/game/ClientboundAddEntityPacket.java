// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public record ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float xRot, float yRot, EntityType<?> type, int data, Vec3 deltaMovement, double yHeadRot) implements Packet<Object> {
    /** The form some versioned callers use, whose movement argument is not a vector (the movement is then zero). */
    public ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float xRot, float yRot, EntityType<?> type, int data, Object movement, double yHeadRot) {
        this(id, uuid, x, y, z, xRot, yRot, type, data, movement instanceof Vec3 v ? v : Vec3.ZERO, yHeadRot);
    }

    public ClientboundAddEntityPacket(net.minecraft.world.entity.Entity e) {
        this(e.getId(), e.getUUID(), e.getX(), e.getY(), e.getZ(), e.getXRot(), e.getYRot(), e.getType(), 0, e.getDeltaMovement(), e.getYHeadRot());
    }
}
