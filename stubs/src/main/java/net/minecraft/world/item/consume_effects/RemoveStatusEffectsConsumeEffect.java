// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.consume_effects;

import net.minecraft.core.HolderSet;
import net.minecraft.world.effect.MobEffect;

public record RemoveStatusEffectsConsumeEffect(HolderSet<MobEffect> effects) implements ConsumeEffect {
}
