// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public record MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
}
