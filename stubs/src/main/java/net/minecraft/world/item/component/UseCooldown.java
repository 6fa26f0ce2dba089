// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.component;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record UseCooldown(float seconds, Optional<ResourceLocation> cooldownGroup) {
}
