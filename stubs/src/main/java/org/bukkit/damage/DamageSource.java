// Stand-in for the game server API (org.bukkit.damage): only what the plug-in calls.
package org.bukkit.damage;

import org.bukkit.entity.Entity;

public interface DamageSource {
    Entity getCausingEntity();
}
