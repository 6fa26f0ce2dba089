// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record ClientboundRecipePacket(List<ResourceLocation> recipes, List<ResourceLocation> highlights) implements Packet<Object> {
    public List<ResourceLocation> getRecipes() { return recipes; }
    public List<ResourceLocation> getHighlights() { return highlights; }
}
