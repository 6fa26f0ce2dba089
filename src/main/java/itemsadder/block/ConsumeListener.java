/*
 * Runs custom item actions when a custom item is eaten or drunk, and when it changes a food level.
 * The constructor hooks applyConsumeEffects and applyFoodEffects into the registry's item event
 * listener. Potions fire DRINK actions and, one tick later, take away a lone glass bottle left in
 * the hand. Other items fire EAT and then DRINK actions. Food level changes from custom
 * consumables are cancelled, and they fire EAT actions unless the player has just consumed
 * something.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ConsumeListener implements ListenerModule {
    private final Plugin plugin;
    private final ItemRegistry registry;

    public ConsumeListener(Plugin plugin, ItemRegistry registry) {
        this.plugin = plugin;
        this.registry = registry;

        registry.itemEventListener.registerHandler(new EventHandlerEntry<PlayerItemConsumeEvent>(
                PlayerItemConsumeEvent.class,
                (event, customItem, stack) -> applyConsumeEffects(event, customItem, stack))
        );
        registry.itemEventListener.registerHandler(new EventHandlerEntry<FoodLevelChangeEvent>(
                FoodLevelChangeEvent.class,
                (event, customItem, stack) -> applyFoodEffects(event, customItem, stack)
        ));
    }

    @Cooldown
    void applyConsumeEffects(final PlayerItemConsumeEvent event, CustomItem customItem, ItemStack stack) {
        if (event.getItem().getType() == Material.POTION) {
            customItem.fireActions(event.getPlayer(), EquipState.DRINK, (action) ->
                    action.handle(event, customItem, stack)
            );

            // One tick later, check whether the hand holds a single glass bottle
            SchedulerUtils.runSyncLater(() -> {
                ItemStack currentItem = event.getPlayer().getEquipment().getItem(event.getHand());

                // Requires exactly one bottle, so a hand holding a stack of several bottles is
                // left alone.
                if (currentItem.getAmount() == 1 && currentItem.getType() == Material.GLASS_BOTTLE) {
                    ItemUtils.consumeInHand(event.getPlayer(), event.getHand());
                }
            }, 1);
        } else {
            customItem.fireActions(event.getPlayer(), EquipState.EAT, (action) ->
                    action.handle(event, customItem, stack)
            );
            customItem.fireActions(event.getPlayer(), EquipState.DRINK, (action) -> {
                // The event is cancelled before that action's own handler runs, and only when a
                // ConsumeCancelHandler is among the DRINK actions.
                if (action instanceof ConsumeCancelHandler)
                    event.setCancelled(true);
                return action.handle(event, customItem, stack);
            });
        }
    }

    @Cooldown
    void applyFoodEffects(final FoodLevelChangeEvent event, CustomItem customItem, ItemStack stack) {
        if (!stack.getType().isEdible() || !customItem.hasConsumable())
            return;
        // The cancel comes before the recent-consume check, so the vanilla food change is blocked
        // even when no actions fire.
        event.setCancelled(true);

        if (event.getEntity() instanceof Player && PlayerActionListener.instance.isRecentConsume((Player) event.getEntity()))
            return;

        customItem.fireActions(event.getEntity(), EquipState.EAT, (action) ->
                action.handle(event, customItem, stack)
        );
    }
}
