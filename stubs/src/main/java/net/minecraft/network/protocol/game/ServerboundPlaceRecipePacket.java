// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public record ServerboundPlaceRecipePacket(int containerId, ResourceLocation recipe, boolean useMaxItems) implements Packet<Object> {
    public ResourceLocation e() { return recipe; }
    public int getContainerId() { return containerId; }
    public boolean isShiftDown() { return useMaxItems; }
}
