// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import java.util.List;

import net.minecraft.world.item.crafting.RecipeHolder;

public record ClientboundUpdateRecipesPacket(List<RecipeHolder<?>> recipes) implements Packet<Object> {
    public List<RecipeHolder<?>> getRecipes() { return recipes; }
}
