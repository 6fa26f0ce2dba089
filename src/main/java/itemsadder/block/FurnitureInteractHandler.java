/*
 * Places complex furniture on right-clicks against blocks, and forwards interactions to furniture
 * the player is looking at. handleClick is registered with the item event listener. It checks the
 * action, the furniture behaviour, build rights and a per-player click throttle, then finds a
 * location and face before calling place. onInteract ignores off-hand events and hands the player
 * to the targeted furniture session.
 */
package itemsadder.block;

import java.util.WeakHashMap;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class FurnitureInteractHandler implements ManagedListener {
	/**
	 * Maps each player to the millisecond time of their last accepted placement click; weak keys,
	 * and also cleared on quit.
	 */
	private final WeakHashMap lastClickTimes;

	public FurnitureInteractHandler(Plugin plugin) {
		this.lastClickTimes = new WeakHashMap();
		EventRegistrar.register(this, plugin);
		ItemRegistry.getInstance().itemEventListener.registerHandler(new EventHandlerEntry(PlayerInteractEvent.class,
				(event, customItem, itemStack) -> handleClick((PlayerInteractEvent) event, customItem, itemStack)));
	}

	@Cooldown
	private void handleClick(PlayerInteractEvent event, CustomItem customItem, ItemStack itemStack) {
		if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
			return;
		}
		Location baseLocation = PathUtils.getPlacementLocation(event);
		if (baseLocation == null) {
			return;
		}
		ComplexFurnitureBehaviour behaviour = ComplexFurnitureBehaviour.getComplexFurniture(customItem);
		if (behaviour == null) {
			return;
		}
		Player player = event.getPlayer();
		if (!LocationUtils.canBuild(event.getClickedBlock(), player)) {
			return;
		}
		if (this.lastClickTimes.containsKey(player)) {
			// The window grows with ping, e.g. ping 80 gives 280 ms, so a second click 150 ms
			// later is dropped. Only accepted clicks reset the timer.
			int elapsedMsLimit = Math.max(200, player.getPing() + 200);
			if (System.currentTimeMillis() - (long) this.lastClickTimes.get(player) < elapsedMsLimit) {
				return;
			}
		}
		this.lastClickTimes.put(player, System.currentTimeMillis());
		PluginLogger.devLog("ComplexFurnitureEventsHandler - getClickedPosition: " + event.getClickedPosition());
		PluginLogger.devLog("ComplexFurnitureEventsHandler - getClickedBlock: " + event.getClickedBlock());
		PluginLogger.devLog("ComplexFurnitureEventsHandler - HAND: " + event.getHand());
		BlockFace blockFace = event.getBlockFace();
		// Traces from the eyes up to 5 blocks along the view; no hit aborts placement.
		Vector rayTraceClick = RayTrace.rayTraceMode(player.getEyeLocation(),
				player.getEyeLocation().add(player.getEyeLocation().getDirection().multiply(5)), true);
		if (rayTraceClick == null) {
			return;
		}
		Location precisePlacement = rayTraceClick.toLocation(player.getWorld());
		// When the traced hit is more than 0.85 blocks from the event's location, the hit point
		// wins and the face is taken from a point 0.01 further along the view. Location.add
		// changes baseLocation itself, so that nudge is kept.
		if (precisePlacement.distance(baseLocation) > 0.85) {
			baseLocation = precisePlacement;
			blockFace = BlockUtils.getBlockFace(baseLocation
					.add(player.getEyeLocation().getDirection().multiply(0.01)));
		}
		// Height snaps to the block's integer Y, e.g. 64.73 becomes 64.0.
		baseLocation.setY(baseLocation.getBlock().getY());
		// Without sneaking, x and z snap to the block centre: x 10.3, z -4.8 lies in block (10,
		// -5) and becomes 10.5, -4.5. Sneaking keeps the exact point.
		if (!player.isSneaking()) {
			baseLocation = baseLocation.getBlock().getLocation().add(0.5, 0.0, 0.5);
		}
		behaviour.place(player, customItem, itemStack, baseLocation, blockFace);
	}

	@EventHandler
	private void onInteract(PlayerInteractEvent event) {
		if (EventRegistrar.isIgnored(event)) {
			return;
		}
		// Skipping the off hand keeps one physical click from being handled twice.
		if (event.getHand() == EquipmentSlot.OFF_HAND) {
			return;
		}
		Player player = event.getPlayer();
		EntityHolder session = ComplexFurnitureBehaviour.getTargetedFurniture(player);
		if (session == null) {
			return;
		}
		session.handleInteract(player);
	}

	@EventHandler
	private void onQuit(PlayerQuitEvent event) {
		this.lastClickTimes.remove(event.getPlayer());
	}
}
