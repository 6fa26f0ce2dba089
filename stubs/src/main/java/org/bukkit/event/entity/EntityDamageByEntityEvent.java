// Stand-in for the game server API (org.bukkit.event.entity): only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.craftbukkit.v1_21_R5.damage.CraftDamageSource;
import org.bukkit.entity.Entity;

/** Has no handler list of its own, as on the server: it reaches the listeners of EntityDamageEvent. */
public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee, DamageCause cause, double damage) {
        super(damagee, cause, new CraftDamageSource(damager, damager), damage);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}
