// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final Holder<SoundEvent> GENERIC_EAT = register("entity.generic.eat");
    public static final Holder<SoundEvent> kD = GENERIC_EAT, kH = GENERIC_EAT, kQ = GENERIC_EAT, kx = GENERIC_EAT;

    private static Holder<SoundEvent> register(String name) {
        return Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name)));
    }
}
