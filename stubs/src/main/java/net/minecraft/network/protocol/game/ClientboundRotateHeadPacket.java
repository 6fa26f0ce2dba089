// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundRotateHeadPacket(int entityId, byte yHeadRot) implements Packet<Object> {
    public ClientboundRotateHeadPacket(Entity entity, byte yHeadRot) {
        this(entity.getId(), yHeadRot);
    }
}
