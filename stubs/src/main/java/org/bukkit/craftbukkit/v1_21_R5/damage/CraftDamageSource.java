// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.damage): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.damage;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;

public record CraftDamageSource(Entity getCausingEntity, Entity getDirectEntity) implements DamageSource {
}
