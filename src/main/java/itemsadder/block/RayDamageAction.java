/*
 * Traces a ray from the player up to the configured range and damages the first living entity it
 * hits, when LocationUtils.canDamage allows it.
 */
package itemsadder.block;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class RayDamageAction extends ItemAction {
    public final float damage;
    public final int range;

    public RayDamageAction(float damage, int range) {
        this.damage = damage;
        this.range = range;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack usedItem, final Player player) {
        final PlayerRayTrace rayTrace = new PlayerRayTrace(player, this.range);
        if (rayTrace.trace(TraceTarget.ENTITY_AND_BLOCK)) {
            // Any block hit fails the action, even when an entity was also reported.
            if (rayTrace.hasHitBlock()) {
                return ItemResult.failure();
            }
            if (rayTrace.hasHitEntity() && rayTrace.getHitEntity() instanceof LivingEntity && LocationUtils.canDamage(player, rayTrace.getHitEntity())) {
                ((LivingEntity) rayTrace.getHitEntity()).damage(this.damage);
                return ItemResult.success();
            }
        }
        return ItemResult.failure();
    }
}
