/*
 * Seats a player by spawning an invisible, tagged armor stand at a furniture entity or custom
 * block and mounting the player on it. Per player, three weak maps record the stand, the furniture
 * entity and its sit behaviour. A dismount, a quit, and removeSeatsOf each lead to removeSeat,
 * which deletes the stand, clears the maps and may move the player back toward the position saved
 * before sitting. getInstance creates the singleton lazily, and the constructor registers the
 * event listener and a listener for client look packets.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.ProtectionPlugins;
import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SitManager implements ListenerModule {
	private static SitManager instance;
	/**
	 * Maps each seated player to the armor stand they ride; weak keys drop entries once a Player
	 * object is no longer referenced elsewhere.
	 */
	private final WeakHashMap<Player, Entity> seatedPlayers;
	/**
	 * Maps each seated player to the furniture entity they sat on; removeSeatsOf matches against
	 * these values.
	 */
	private final WeakHashMap<Player, Entity> seatEntities;
	/**
	 * Byte tag on spawned seat stands, which lets onPlayerJoin recognise a seat that survived a
	 * rejoin.
	 */
	public final static NamespacedKey sitSeatKey = new NamespacedKey("itemsadder", "sit_manager_seat");
	/**
	 * Key in the player's persistent data holding where they stood before sitting; removeSeat
	 * reads it and then deletes it.
	 */
	public final static NamespacedKey originalLocationKey = new NamespacedKey("itemsadder", "sit_manager_original_location");

	final WeakHashMap<Player, FurnitureSitBehaviour> seatFurniture;

	SitManager() {
		instance = this;
		EventRegistrar.registerIfAbsent(this, Main.getPlugin2());

		this.seatedPlayers = new WeakHashMap<>();
		seatEntities = new WeakHashMap<>();
		seatFurniture = new WeakHashMap<>();
		PacketManager.addListener(new ArmorStandPacketListener(this, Main.getInstance(), ListenerPriority.NORMAL, PacketType.Play.Client.LOOK));
	}

	@EventHandler
	private void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		// A rejoining player still riding a tagged stand is only tracked again, so a later
		// dismount or quit removes that stand.
		if (!player.isInsideVehicle()) return;
		Entity vehicle = player.getVehicle();
		if (vehicle == null || !(vehicle instanceof ArmorStand)) return;
		if(vehicle.getPersistentDataContainer().has(sitSeatKey, PersistentDataType.BYTE)) {
			seatedPlayers.put(player, vehicle);
		}
	}

	@EventHandler
	private void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		if(seatedPlayers.containsKey(player)) {
			removeSeat(player);
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	private void onEntityMount(EntityMountEvent event) {
		// Acts only on mounts that something else cancelled. trySit records the player in
		// seatedPlayers before mounting, so the containsKey check below passes for its own seats.
		if (!event.isCancelled()) return;
		if(!(event.getEntity() instanceof Player)) return;
		if (!ProtectionPlugins.hasWorldGuard) return;
		Player player = (Player) event.getEntity();
		Entity mount = event.getMount();
		if (!seatedPlayers.containsKey(player)) return;

		if (ProtectionPlugins.canSitOnFurniture(player, mount)) {
			event.setCancelled(false);
		}
	}

	/**
	 * Cancelled dismounts are skipped, so the seat stays in place while the player remains
	 * mounted.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	private void onEntityDismount(EntityDismountEvent event) {
		if(!(event.getEntity() instanceof Player)) return;
		Player player = (Player) event.getEntity();
		if (seatedPlayers.containsKey(player)) {
			removeSeat(player);
		}
	}

	public static SitManager getInstance() {
		if (instance == null) {
			instance = new SitManager();
		}
		return instance;
	}

	/**
	 * Picks the default vertical offset. With micro false and yHeight 1.0, the stand spawns at the
	 * base Y plus (-2.185 + 1.0), which is 1.185 below it.
	 */
	public boolean trySit(Player player, Entity block, @Nullable Block customBlock, double yHeight, boolean gravity, boolean micro, boolean collision, boolean reverse, boolean teleport) {
		return trySit(player, block, customBlock, yHeight, micro ? -0.9875 : -2.185D, gravity, micro, collision, reverse, teleport);
	}
	public boolean trySit(Player player, Entity block, @Nullable Block customBlock, double yHeight, double microYOffset, boolean gravity, boolean micro, boolean collision, boolean reverse, boolean teleport) {
		Location blockPos;
		// A custom block's location is its corner, so 0.5 is added on x and z to centre the seat.
		if (customBlock != null) {
			blockPos = customBlock.getLocation();
			blockPos.add(0.5, 0, 0.5);
		}
		else {
			blockPos = block.getLocation().clone();
		}
		blockPos.setYaw(player.getLocation().getYaw());
		blockPos.setPitch(player.getLocation().getPitch());

		// Item frames take a level pitch and the yaw of their rotation face, flipped to the
		// opposite face unless reverse is set. Other entities keep the player's facing unless
		// reverse turns the seat 180 degrees from the entity's yaw.
		if (EntityHelper.isItemFrameType(block.getType())) {
			blockPos.setPitch(0);
			BlockFace rotation = LocationUtils.rotationToFace(((ItemFrame) block).getRotation());
			if (!reverse) rotation = rotation.getOppositeFace();
			float yaw = (float) LocationUtils.faceToYaw(rotation);
			blockPos.setYaw(yaw);
		}
		else if (reverse) {
			blockPos.setYaw(block.getLocation().getYaw() + 180);
		}

		// Don't sit if players are already near this location
		if (!LocationUtils.getNearbyEntities(blockPos, 0.5, EntityType.PLAYER).isEmpty()) {
			return false;
		}
		// Saved before any teleport, so removeSeat gets the pre-sit position and not the seat's.
		PersistentDataUtils.setLocation(player, originalLocationKey, player.getLocation());
		if (teleport) player.teleport(blockPos);

		ArmorStand seat = blockPos.getWorld().spawn(blockPos.add(0, microYOffset + yHeight, 0), ArmorStand.class, armorStand -> {
			armorStand.setVisible(false);
			armorStand.setAI(false);
			armorStand.setBasePlate(false);
			armorStand.setCanPickupItems(false);
			armorStand.setRemoveWhenFarAway(true);
			armorStand.setInvulnerable(false);
			armorStand.setSilent(true);
			armorStand.setGravity(gravity);
			armorStand.setSmall(micro);
			armorStand.setCollidable(collision);
			armorStand.getPersistentDataContainer().set(sitSeatKey, PersistentDataType.BYTE, (byte)1);
			armorStand.setMaxHealth(0.5);
		});

		if (!seatedPlayers.containsKey(player)) {
			seatedPlayers.put(player, seat);
		}
		seatEntities.put(player, block);
		ItemStack is = FurnitureItem.getItemStack(block);
		CustomItem customItem = ItemRegistry.getInstance().getCustomItem(is);
		if (customItem != null) {
			FurnitureSitBehaviour sit = (FurnitureSitBehaviour) customItem.behaviours.getBehaviour("furniture_sit");
			seatFurniture.put(player, sit);
		}

		// After a teleport, mounting waits 5 ticks.
		if (teleport) SchedulerUtils.runSyncLater(() -> seat.addPassenger(player), 5L);
		else seat.addPassenger(player);

		return true;
	}

	public void removeSeat(Player player) {
		if(seatedPlayers.containsKey(player)) {
			// Deletes the stand entity itself; the map entries are cleared after it.
			seatedPlayers.get(player).remove();
		}
		seatEntities.remove(player);
		seatFurniture.remove(player);
		seatedPlayers.remove(player);

		Optional.ofNullable(PersistentDataUtils.getLocation(player, originalLocationKey)).ifPresent(originalLocation -> {
			if (originalLocation.getWorld() == player.getWorld()) {
				Location target = originalLocation.clone();
				double mag = originalLocation.distance(player.getLocation());
				// Keep the target at most 2.5 blocks away from the original location, towards the player
				if (mag > 2.5d) {
					// For a player 10 blocks away, scale is 0.25, so the target moves 2.5 blocks
					// from the original location along the line toward the player.
					double scale = 2.5d / mag;
					target.add((player.getLocation().getX() - originalLocation.getX()) * scale,
							(player.getLocation().getY() - originalLocation.getY()) * scale,
							(player.getLocation().getZ() - originalLocation.getZ()) * scale);
				}
				// The teleport happens only when the raycast check reports a hit, and only in the
				// same world.
				if (LocationUtils.hasRaycastHit(player)) {
					PluginLogger.devLog("Teleporting player to raycast hit location");
					player.teleport(target);
				}
			}
			// The saved location is cleared even when the worlds differ, so it is never reused on
			// a later stand-up.
			PersistentDataUtils.removeKey(player, originalLocationKey);
		});
	}

	/**
	 * Iterates over a copy of the entries: removeSeat edits seatEntities, so iterating the map
	 * itself would throw ConcurrentModificationException.
	 */
	public void removeSeatsOf(Entity furniture) {
		for(Map.Entry<Player, Entity> entry : new ArrayList<>(seatEntities.entrySet())) {
			// Furniture is compared by UUID, so a different Entity object for the same furniture
			// still matches.
			if(!entry.getValue().getUniqueId().equals(furniture.getUniqueId())) continue;
			removeSeat(entry.getKey());
		}
	}

	/**
	 * True only while the player has a recorded seat stand.
	 */
	public boolean isSeated(@NotNull Player p) {
		return seatedPlayers.containsKey(p);
	}
}
