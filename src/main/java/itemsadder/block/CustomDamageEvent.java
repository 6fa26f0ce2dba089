/*
 * An EntityDamageByEntityEvent subtype whose distinct class makes EventRegistrar.isCustomDamage
 * return true, unlike a plain EntityDamageByEntityEvent.
 */
package itemsadder.block;

import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class CustomDamageEvent extends EntityDamageByEntityEvent {
    public CustomDamageEvent(Entity damager, Entity damagee, EntityDamageEvent.DamageCause cause, double damage) {
        super(damager, damagee, cause, damage);
    }
}
