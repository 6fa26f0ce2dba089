package itemsadder.block;

import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Maps fishing states to equip states and fires the item's actions for them.
 */
public class FishingListener implements ListenerModule {
    public FishingListener(Plugin plugin, ItemRegistry registry) {
        registry.itemEventListener.registerHandler(new EventHandlerEntry<PlayerFishEvent>(
                PlayerFishEvent.class,
                (event, customItem, stack) -> applyFishingEffects(event, customItem, stack))
        );
    }

    @Cooldown
    void applyFishingEffects(final PlayerFishEvent event, CustomItem customItem, ItemStack stack) {
        // States not listed in the switch leave this null, and no actions fire for them.
        EquipState state = null;
        switch (event.getState()) {
            case FISHING -> state = EquipState.FISHING_START; // Player starts fishing
            case CAUGHT_ENTITY, CAUGHT_FISH -> state = EquipState.FISHING_CAUGHT; // Fish is caught or an entity is hit
            case FAILED_ATTEMPT -> state = EquipState.FISHING_FAILED; // Nothing was caught
            // Reeling in without a catch counts as cancelling.
            case REEL_IN -> state = EquipState.FISHING_CANCEL; // Player reeled in the line
            case BITE -> state = EquipState.FISHING_BITE; // A fish bites the hook
            case IN_GROUND -> state = EquipState.FISHING_IN_GROUND; // Hook is stuck in the ground
        }

        if (state == null) {
            return;
        }
        customItem.fireActions(event.getPlayer(), state, (action) ->
                action.handle(event, customItem, stack)
        );
    }
}
