// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;

public interface NeutralMob {
    default boolean isAngryAt(LivingEntity entity, ServerLevel level) { return false; }

    default boolean isAngryAt(LivingEntity entity) { return isAngryAt(entity, null); }

    /** isAngryAt under the name the obfuscated callers use. */
    default boolean a(LivingEntity entity, ServerLevel level) { return isAngryAt(entity, level); }
}
