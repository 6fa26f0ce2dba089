/*
 * Deals the configured damage through LivingEntity.damage, choosing damager and victim per event:
 * the attacker and the attacked entity, the player and the right-clicked entity, or the projectile
 * and what it hit. The generic handler makes the player damage themself.
 */
package itemsadder.block;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;

public class DamageTargetAction extends ItemAction {
    public final float damage;

    public DamageTargetAction(float damage) {
        this.damage = damage;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack usedItem, final Player player) {
        return this.applyDamage(player, player);
    }

    @Override
    public ItemResult handle(final EntityDamageByEntityEvent e, final CustomItem customItem, final ItemStack usedItem) {
        return this.applyDamage(e.getDamager(), e.getEntity());
    }

    @Override
    public ItemResult handle(PlayerInteractEntityEvent e, CustomItem customItem, ItemStack usedItem) {
        return this.applyDamage(e.getPlayer(), e.getRightClicked());
    }

    @Override
    public ItemResult handle(ProjectileHitEvent e, CustomItem customItem, ItemStack usedItem) {
        return this.applyDamage(e.getEntity(), e.getHitEntity());
    }

    /**
     * Only living entities take damage; a null hit entity from a projectile that struck a block
     * fails the instanceof check and returns failure.
     */
    private ItemResult applyDamage(final Entity damager, final Entity damaged) {
        if (!(damaged instanceof LivingEntity)) {
            return ItemResult.failure();
        }
        ((LivingEntity) damaged).damage(this.damage, damager);
        return ItemResult.success();
    }
}
