// Stand-in for the game server API (org.bukkit.entity): only what the plug-in calls.
package org.bukkit.entity;

public interface EnderDragon extends ComplexLivingEntity, Mob {
    void setPhase(Phase phase);

    enum Phase {
        CIRCLING, STRAFING, FLY_TO_PORTAL, LAND_ON_PORTAL, LEAVE_PORTAL, BREATH_ATTACK, SEARCH_FOR_BREATH_ATTACK_TARGET,
        ROAR_BEFORE_ATTACK, CHARGE_PLAYER, DYING, HOVER
    }
}
