/*
 * Bukkit listeners around projectiles. Launches and player bow shots tag the projectile with the
 * shooter's name, and each bow shot is re-published as a LivingEntityEquipEvent. Pickups of
 * entities carrying a custom-item id get that item's stack back. Hits on invisible, vulnerable
 * armor stands are counted, and the projectile is removed after too many. The constructor
 * registers the instance with the plugin, so creating it is enough to activate it.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.projectiles.ProjectileSource;

public class ProjectileListener implements ListenerModule {
    private final Plugin plugin;

    public ProjectileListener(Plugin plugin) {
        this.plugin = plugin;
        EventRegistrar.register(this, plugin);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    void onItemPickup(PlayerPickupItemEvent event) {
        // Only items carrying the projectile-id metadata are touched. Their stack is replaced with
        // a fresh stack of that custom item, and an unknown id leaves the pickup unchanged.
        if (!event.getItem().hasMetadata("IAProjectileNamespacedID")) return;
        CustomItem customItem = ItemRegistry.getInstance().getItemById(
                event.getItem().getMetadata("IAProjectileNamespacedID").get(0).asString()
        );
        if (customItem == null) return;
        event.getItem().setItemStack(customItem.getItemStack());
    }

    /**
     * Runs at MONITOR and also on cancelled events, so it only observes the hit and keeps a bounce
     * counter.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    void onProjectileHit(ProjectileHitEvent event) {
        // Projectile hit no entity
        if (event.getHitEntity() == null) return;

        // Only projectiles that bounce are counted.
        if (!event.getEntity().doesBounce()) return;

        // Only invisible, vulnerable armor stands count the bounces
        if (!(event.getHitEntity() instanceof ArmorStand)) return;
        if (((ArmorStand) event.getHitEntity()).isVisible() || event.getHitEntity().isInvulnerable())
            return;

        // The counter lives in the projectile's metadata, starting at 1 on the first qualifying
        // hit. On the sixth hit the value 6 exceeds 5, so the projectile is removed and dropped.
        if (!event.getEntity().hasMetadata("Bounce")) {
            event.getEntity().setMetadata("Bounce", new FixedMetadataValue(Main.getInstance(), 1));
        } else {
            event.getEntity().setMetadata("Bounce", new FixedMetadataValue(Main.getInstance(), event.getEntity().getMetadata("Bounce").get(0).asInt() + 1));
        }
        if (event.getEntity().getMetadata("Bounce").get(0).asInt() > 5) {
            EntityHelper.removeAndDropProjectile(event.getEntity());
        }
    }

    @EventHandler(ignoreCancelled = true)
    void onBowShoot(EntityShootBowEvent event) {
        if (event.getEntity().getType() != EntityType.PLAYER) return;
        // Records the shooting player's name on the projectile for later lookup.
        event.getProjectile().setMetadata("playerName", new FixedMetadataValue(plugin, event.getEntity().getName()));
        // Forwards the bow, consumable, projectile, hand, force and consume flag unchanged in a
        // custom event. It is dispatched through EventRegistrar so other listeners can react to
        // the shot.
        LivingEntityEquipEvent iLivingEntityEquipEvent = new LivingEntityEquipEvent(
                event.getEntity(),
                event.getBow(),
                event.getConsumable(),
                event.getProjectile(),
                event.getHand(),
                event.getForce(),
                event.shouldConsumeItem()
        );
        EventRegistrar.callEvent(iLivingEntityEquipEvent);
    }

    @EventHandler(ignoreCancelled = true)
    void onProjectileLaunch(ProjectileLaunchEvent event) {
        ProjectileSource shooter = event.getEntity().getShooter();
        // Projectiles fired by non-entity sources, such as dispensers, and by mobs get no name
        // tag.
        if (!(shooter instanceof Entity entity)) return;
        if (entity.getType() != EntityType.PLAYER) return;
        event.getEntity().setMetadata("playerName", new FixedMetadataValue(plugin, entity.getName()));
    }
}
