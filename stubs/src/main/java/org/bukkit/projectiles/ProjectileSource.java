// Stand-in for the game server API (org.bukkit.projectiles): only what the plug-in calls.
package org.bukkit.projectiles;

import org.bukkit.entity.Projectile;

public interface ProjectileSource {
    <T extends Projectile> T launchProjectile(Class<? extends T> projectile);
}
