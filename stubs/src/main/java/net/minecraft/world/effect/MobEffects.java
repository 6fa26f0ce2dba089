// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> DIG_SLOWDOWN = Holder.direct(new MobEffect("mining_fatigue"));
}
