/*
 * Gives a configured potion effect to the entity that an item event concerns: the damaged entity,
 * the right-clicked entity or the entity a projectile hit. Each entity overload passes that entity
 * to applyToEntity. The generic overload has no entity and reports success without applying
 * anything.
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
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class EntityPotionAction extends ItemAction
{
    public final PotionEffectType effect;
    public final int level;
    public final int durationTicks;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    public EntityPotionAction(PotionEffectType effect, int level, int durationTicks, boolean ambient, boolean particles, boolean icon)
    {
        this.effect = effect;
        this.level = level;
        this.durationTicks = durationTicks;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack itemStack, final Player player)
    {
        // With no target entity available, success is returned and no effect is applied.
        return ItemResult.success();
    }

    @Override
    public ItemResult handle(final EntityDamageByEntityEvent event, final CustomItem customItem, final ItemStack itemStack)
    {
        return applyToEntity(event.getEntity());
    }

    @Override
    public ItemResult handle(final PlayerInteractEntityEvent event, final CustomItem customItem, final ItemStack itemStack)
    {
        return applyToEntity(event.getRightClicked());
    }

    @Override
    public ItemResult handle(final ProjectileHitEvent event, final CustomItem customItem, final ItemStack itemStack)
    {
        // getHitEntity is null when the projectile hit a block; null fails the instanceof check,
        // so the result is failure.
        return applyToEntity(event.getHitEntity());
    }

    private ItemResult applyToEntity(Entity entity) {
        // Entities that are not living cannot take effects and give failure.
        if(entity instanceof LivingEntity) {
            // Success requires addPotionEffect to report that the effect was added. The level goes
            // in as the amplifier, so level 0 is effect level I.
            if(((LivingEntity) entity).addPotionEffect(new PotionEffect(effect, durationTicks, level, ambient, particles, icon))) {
                return ItemResult.success();
            }
        }
        return ItemResult.failure();
    }
}
