// Stand-in for the game server API (org.bukkit.entity): only what the plug-in calls.
package org.bukkit.entity;

public interface ComplexLivingEntity extends org.bukkit.entity.LivingEntity {
}
