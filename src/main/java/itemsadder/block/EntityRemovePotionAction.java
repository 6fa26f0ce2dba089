/*
 * Removes one potion effect type from the entity that an item event concerns, which is the
 * damaged, right-clicked or projectile-hit entity, through removeFromEntity. The generic overload
 * touches nothing and reports success.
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
import org.bukkit.potion.PotionEffectType;

public class EntityRemovePotionAction extends ItemAction
{
    public final PotionEffectType effect;

    public EntityRemovePotionAction(PotionEffectType effect)
    {
        this.effect = effect;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack itemStack, final Player player)
    {
        return ItemResult.success();
    }

    @Override
    public ItemResult handle(final EntityDamageByEntityEvent event, final CustomItem customItem, final ItemStack itemStack)
    {
        return removeFromEntity(event.getEntity());
    }

    @Override
    public ItemResult handle(final PlayerInteractEntityEvent event, final CustomItem customItem, final ItemStack itemStack)
    {
        return removeFromEntity(event.getRightClicked());
    }

    @Override
    public ItemResult handle(final ProjectileHitEvent event, final CustomItem customItem, final ItemStack itemStack)
    {
        // A projectile that hit a block gives a null entity, which fails the instanceof check.
        return removeFromEntity(event.getHitEntity());
    }

    private ItemResult removeFromEntity(Entity entity) {
        if(entity instanceof LivingEntity) {
            // Checking first makes an entity without the effect report failure, instead of a
            // removal that does nothing but counts as success.
            if(((LivingEntity) entity).hasPotionEffect(effect)) {
                ((LivingEntity) entity).removePotionEffect(effect);
                return ItemResult.success();
            }
        }
        return ItemResult.failure();
    }
}
