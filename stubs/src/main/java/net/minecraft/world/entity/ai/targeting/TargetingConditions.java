// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity entity, net.minecraft.server.level.ServerLevel level);
    }

    public interface a extends Selector {
    }

    private final boolean combat;
    private boolean lineOfSight = true, invisibility = true;

    private TargetingConditions(boolean combat) {
        this.combat = combat;
    }

    public static TargetingConditions forCombat() { return new TargetingConditions(true); }
    public TargetingConditions ignoreLineOfSight() { lineOfSight = false; return this; }
    public TargetingConditions ignoreInvisibilityTesting() { invisibility = false; return this; }

    public boolean test(LivingEntity attacker, LivingEntity target) {
        return target != null;
    }
}
