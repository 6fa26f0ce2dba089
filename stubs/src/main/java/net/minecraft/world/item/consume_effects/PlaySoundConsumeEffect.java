// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item.consume_effects;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public record PlaySoundConsumeEffect(Holder<SoundEvent> sound) implements ConsumeEffect {
}
