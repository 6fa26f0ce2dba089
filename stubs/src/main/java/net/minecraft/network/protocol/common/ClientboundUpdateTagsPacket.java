// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagNetworkSerialization;

public record ClientboundUpdateTagsPacket(Map<ResourceKey<? extends Registry<?>>, TagNetworkSerialization.NetworkPayload> tags) implements Packet<Object> {
}
