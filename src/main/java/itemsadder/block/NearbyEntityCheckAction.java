/*
 * Damages living entities within a radius, filtered by entity category. The generic handler
 * centres on the player, skips the player and attacks through EntityUtils.attackIfVisible; the
 * projectile handler centres on the hit entity or block and attacks through
 * EntityUtils.attackWithProjectile. Either handler succeeds when at least one attack call returns
 * true.
 */
package itemsadder.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;

public class NearbyEntityCheckAction extends ItemAction {
    public final float damage;
    public final int radius;
    /**
     * Raw list of EntityCategory values; an empty list lets every category through the filter.
     */
    public final List categories;

    public NearbyEntityCheckAction(float damage, int radius, List categories) {
        this.damage = damage;
        this.radius = radius;
        this.categories = categories;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        boolean success = false;
        for (final Entity entity : (Collection<Entity>) LocationUtils.getNearbyEntities(player.getLocation(), this.radius)) {
            if (entity instanceof LivingEntity && entity != player) {
                // Uncategorized entities map to null, so with a non-empty list they are skipped
                // unless the list holds null.
                if (!this.categories.isEmpty() && !this.categories.contains(EntityCategory.categorize(entity))) {
                    continue;
                }
                if (!EntityUtils.attackIfVisible(player, (LivingEntity) entity, this.radius, this.damage)) {
                    continue;
                }
                success = true;
            }
        }
        // Success needs at least one attack to land; nobody in range, or everyone filtered out,
        // fails.
        if (success) {
            return ItemResult.success();
        }
        return ItemResult.failure();
    }

    @Override
    public ItemResult handle(ProjectileHitEvent event, CustomItem customItem, ItemStack usedItem) {
        boolean success = false;
        Collection nearbyEntities;
        // A projectile hit reports an entity or a block; the entity's location is used first as
        // the centre.
        if (event.getHitEntity() != null) {
            nearbyEntities = LocationUtils.getNearbyEntities(event.getHitEntity().getLocation(), this.radius);
        } else {
            nearbyEntities = LocationUtils.getNearbyEntities(event.getHitBlock().getLocation(), this.radius);
        }
        for (final Entity entity : (Collection<Entity>) nearbyEntities) {
            if (entity instanceof LivingEntity) {
                if (!this.categories.isEmpty() && !this.categories.contains(EntityCategory.categorize(entity))) {
                    continue;
                }
                if (!EntityUtils.attackWithProjectile(event.getEntity(), (LivingEntity) entity, this.radius, this.damage)) {
                    continue;
                }
                success = true;
            }
        }
        if (success) {
            return ItemResult.success();
        }
        return ItemResult.failure();
    }
}
