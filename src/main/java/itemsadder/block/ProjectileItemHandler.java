/*
 * Fires a custom item's throw and hit actions for projectiles. At launch, through handlers
 * registered on the item registry's event listener, it runs ITEM_THROW actions and tags the
 * projectile with metadata holding the item's namespaced id and stack. When that projectile hits,
 * onHit reads the tags back and runs ITEM_HIT_GROUND or ITEM_HIT_ENTITY actions. The metadata is
 * the only link between launch and hit.
 */
package itemsadder.block;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class ProjectileItemHandler implements ListenerModule {
    private final Plugin plugin;
    private final ItemRegistry items;

    /**
     * Registers this object as a Bukkit listener for onHit and adds two registry handlers, each
     * casting the event to the type it was registered for before delegating.
     */
    public ProjectileItemHandler(Plugin plugin, ItemRegistry items) {
        this.plugin = plugin;
        this.items = items;
        EventRegistrar.register(this, plugin);
        items.itemEventListener.registerHandler(new EventHandlerEntry(ProjectileLaunchEvent.class, (event, item, stack) -> {
            this.onLaunch((ProjectileLaunchEvent)event, item, stack);
        }));
        items.itemEventListener.registerHandler(new EventHandlerEntry(LivingEntityEquipEvent.class, (event, item, stack) -> {
            this.onCustomLaunch((LivingEntityEquipEvent)event, item, stack);
        }));
    }

    @Cooldown
    public void onLaunch(ProjectileLaunchEvent event, CustomItem item, ItemStack stack) {
        item.triggerActions((LivingEntity)event.getEntity().getShooter(), EquipState.ITEM_THROW, (action) ->
            ((ItemAction)action).handle(event, item, stack));
        event.getEntity().setMetadata("IAProjectileNamespacedID", new FixedMetadataValue(this.plugin, item.getNamespacedID()));
        event.getEntity().setMetadata("IAProjectileItemStack", new FixedMetadataValue(this.plugin, stack));
    }

    /**
     * Works like onLaunch, but for LivingEntityEquipEvent: actions run for the event's entity and
     * the tags go on its source.
     */
    @Cooldown
    public void onCustomLaunch(LivingEntityEquipEvent event, CustomItem item, ItemStack stack) {
        item.triggerActions(event.getEntity(), EquipState.ITEM_THROW, (action) ->
            ((ItemAction)action).handle(event, item, stack));
        event.getSource().setMetadata("IAProjectileNamespacedID", new FixedMetadataValue(this.plugin, item.getNamespacedID()));
        event.getSource().setMetadata("IAProjectileItemStack", new FixedMetadataValue(this.plugin, stack));
    }

    @EventHandler
    public void onHit(ProjectileHitEvent event) {
        if (event.getEntity().hasMetadata("IAProjectileNamespacedID")) {
            String namespaceID = ((MetadataValue)event.getEntity().getMetadata("IAProjectileNamespacedID").get(0)).asString();
            // If the id no longer resolves to a registered item, the hit is ignored.
            CustomItem item = this.items.getItem(namespaceID);
            if (item == null) {
                return;
            }
            ItemStack stack = (ItemStack)((MetadataValue)event.getEntity().getMetadata("IAProjectileItemStack").get(0)).value();
            // No hit entity means the projectile struck a block, so ground actions run.
            if (event.getHitEntity() == null) {
                item.triggerActions((LivingEntity)event.getEntity().getShooter(), EquipState.ITEM_HIT_GROUND, (action) ->
                    ((ItemAction)action).handle(event, item, stack));
            } else {
                item.triggerActions((LivingEntity)event.getEntity().getShooter(), EquipState.ITEM_HIT_ENTITY, (action) ->
                    ((ItemAction)action).handle(event, item, stack));
            }

        }
    }
}
