/*
 * Gives custom bows their arrow effects and scales the damage their arrows deal. The constructor
 * registers this object's event handler and hooks applyBowEffects into the registry's item event
 * listener for bow shots. When a custom bow fires, applyBowEffects tags the arrow with an
 * IAArrowDamage metadata value, may set it alight, sets its glow and runs the item's BOW_SHOT
 * actions. onProjectileDamage reads that tag back when the arrow hits.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

public class BowListener implements ListenerModule {
    public BowListener(Plugin plugin, ItemRegistry registry) {
        EventRegistrar.register(this, plugin);
        registry.itemEventListener.registerHandler(new EventHandlerEntry<EntityShootBowEvent>(
                EntityShootBowEvent.class,
                (event, customItem, stack) -> applyBowEffects(event, customItem, stack))
        );
    }

    @EventHandler(ignoreCancelled = true)
    public void onProjectileDamage(EntityDamageByEntityEvent event) {
        if (EventRegistrar.isCustomDamage(event)) return;
        if (event.getCause() != EntityDamageEvent.DamageCause.PROJECTILE) return;
        if (event.getDamager() instanceof Arrow arrow) {
            if (!arrow.hasMetadata("IAArrowDamage")) return;
            // Scale the final damage by the value stored on the arrow when it was shot
            int dmg = arrow.getMetadata("IAArrowDamage").get(0).asInt();
            // The stored int is halved, so a stored 2 leaves the damage unchanged; e.g. a final
            // damage of 6 with a stored 4 gives 6 * 4 / 2.0 = 12.
            event.setDamage(event.getFinalDamage() * dmg / 2.0);
        }
    }

    @Cooldown
    void applyBowEffects(final EntityShootBowEvent event, CustomItem customItem, ItemStack stack) {
        if (customItem == null) return;
        if (customItem.getType() != Material.BOW) return;
        final BowItem adaptedCustomItem = (BowItem) customItem;
        // An arrow damage of -1 means no value is stored, and such arrows keep vanilla damage.
        if (adaptedCustomItem.arrowDamage != -1) {
            event.getProjectile().setMetadata("IAArrowDamage", new FixedMetadataValue(Main.getInstance(), adaptedCustomItem.arrowDamage));
        }
        if (adaptedCustomItem.fireArrows) {
            // 100 ticks is five seconds of burning at the normal 20 ticks per second.
            event.getProjectile().setFireTicks(100);
        }
        event.getProjectile().setGlowing(adaptedCustomItem.glowArrows);

        customItem.fireActions(event.getEntity(), EquipState.BOW_SHOT, (action) ->
                action.handle(event, customItem, stack)
        );
    }
}
