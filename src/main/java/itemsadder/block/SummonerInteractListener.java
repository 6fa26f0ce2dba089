/*
 * Lets a custom item with an "entity_summoner" behaviour summon on a right-click against a block.
 * The handler is registered with the item registry's item event listener and passes the player,
 * the used stack and the placement location computed from the event to summon.
 */
package itemsadder.block;

import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class SummonerInteractListener implements ManagedListener {
	public SummonerInteractListener(Plugin plugin) {
		EventRegistrar.register(this, plugin);
		ItemRegistry.getInstance().itemEventListener.registerHandler(new EventHandlerEntry(PlayerInteractEvent.class,
				(event, customItem, itemStack) -> handleSummon((PlayerInteractEvent) event, customItem, itemStack)));
	}

	@Cooldown
	private void handleSummon(PlayerInteractEvent event, CustomItem customItem, ItemStack itemStack) {
		if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
			return;
		}
		// Items without this behaviour get null here and are ignored.
		EntitySummonerBehaviour summoner = (EntitySummonerBehaviour) customItem.behaviours.getBehaviour("entity_summoner");
		if (summoner == null) {
			return;
		}
		PluginLogger.devLog("getClickedPosition: " + event.getClickedPosition());
		PluginLogger.devLog("getClickedBlock: " + event.getClickedBlock());
		summoner.summon(event.getPlayer(), itemStack, PathUtils.getPlacementLocation(event));
	}
}
