// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public record ClientboundUpdateAttributesPacket(int entityId, List<AttributeInstance> attributes) implements Packet<Object> {
    public ClientboundUpdateAttributesPacket(int entityId, Collection<AttributeInstance> attributes) {
        this(entityId, List.copyOf(attributes));
    }
}
