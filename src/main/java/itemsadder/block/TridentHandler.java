/*
 * Shows custom-item tridents as packet-only item displays and moves them through flight, return
 * and pickup. When a trident whose item is custom is launched, createEntry spawns the display and
 * records it in entries and tridentsById. A short per-trident task and a global 50 ms loop on its
 * own thread keep moving the display, while packet adapters for spawn, collect and destroy packets
 * work from the same two maps. register creates the single instance and unregister tears it down.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class TridentHandler implements Listener {
    private static final int MAX_RETURN_RADIUS = 5;
    private static final int MAX_NEARBY_TRIDENTS = 10;
    /**
     * Counted in runs of the tick loop, each about 50 ms apart.
     */
    private static final int LOYAL_TIMEOUT_TICKS = 300;
    private static final NamespacedKey CUSTOM_TRIDENT_KEY = new NamespacedKey(Main.getInstance(), "custom_trident");
    /**
     * Half-sizes passed to getNearbyEntities, so the searched box is 32 blocks along each axis.
     */
    private static final BlockRotation SEARCH_AREA = new BlockRotation(16, 16, 16);
    private static TridentHandler instance;
    public static void setEnabled(boolean enabled) {
        if (enabled) {
            register();
        } else {
            unregister();
        }
    }

    /**
     * Does nothing when an instance already exists, so repeated calls do not register listeners
     * twice.
     */
    public static void register() {
        if (instance == null) {
            instance = new TridentHandler();
            instance.start();
        }
    }

    public static void unregister() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    ScheduledExecutorService tickExecutor;
    List<PacketAdapter> packetAdapters = new ArrayList<>();
    BukkitTask tickTask;
    /**
     * Both maps are read and written from the tick thread, the main thread and packet adapter
     * callbacks.
     */
    final Map<Trident, TridentEntry> entries;
    final Map<Integer, Trident> tridentsById;

    public TridentHandler() {
        entries = new ConcurrentHashMap<>();
        tridentsById = new ConcurrentHashMap<>();
        tickExecutor = Executors.newScheduledThreadPool(1, r -> {
            Thread thread = new Thread(r, "ItemsAdder-Trident-Tick");
            thread.setDaemon(true);
            return thread;
        });
    }

    private void start() {
        EventRegistrar.register(this, Main.getInstance());
        packetAdapters.add(new TridentSpawnAdapter(this, PacketAdapter.params().plugin(Main.getInstance()).types(PacketType.Play.Server.SPAWN_ENTITY)));
        packetAdapters.add(new TridentCollectAdapter(this, PacketAdapter.params().plugin(Main.getInstance()).types(PacketType.Play.Server.COLLECT)));
        packetAdapters.add(new TridentDestroyAdapter(this, PacketAdapter.params().plugin(Main.getInstance()).types(PacketType.Play.Server.ENTITY_DESTROY)));
        packetAdapters.forEach(PacketManager::addListener);
        // Runs every 50 ms from time 0 off the main thread; entity removal, drops and sounds are
        // handed to runSync.
        tickExecutor.scheduleAtFixedRate(() -> {
            try {
                var it = entries.entrySet().iterator();
                while (it.hasNext()) {
                    var entry = it.next();
                    TridentEntry te = entry.getValue();
                    if (te == null) {
                        continue;
                    }
                    Trident trident = te.trident;
                    // An entry is dropped once its trident is no longer valid, unless a pickup is
                    // in progress.
                    if (!te.getState().isPickingUp() && !entry.getValue().trident.isValid()) {
                        it.remove();
                        continue;
                    }
                    // A grounded trident keeps its display where it is until a pickup starts.
                    if (trident.isOnGround() && !te.getState().isPickingUp()) {
                        continue;
                    }
                    ItemDisplay display = te.display;
                    if (te.getState() == PickupMode.LOYAL_PICKING_UP) {
                        // The counter first exceeds LOYAL_TIMEOUT_TICKS on the 302nd run in this
                        // state, about 15 seconds. Then the trident becomes a dropped item if it
                        // has no living shooter, the shooter is in another world, or it is within
                        // 3 blocks; otherwise the loop falls through and keeps moving the display.
                        if (te.getAndIncrementTicks() > LOYAL_TIMEOUT_TICKS) {
                            if (te.getShooter() == null
                                    || !te.getShooter().getWorld().equals(trident.getWorld())
                                    || trident.getLocation().distance(te.getShooter().getLocation()) <= 3d
                            ) {
                                it.remove();
                                // The entry is removed at once, but trident removal and the drop
                                // run on the main thread; if the item is null, neither happens and
                                // only a warning is logged.
                                SchedulerUtils.runSync(() -> {
                                    ItemStack projectileItem = EntityHelper.getProjectileItem(te.trident);
                                    if (projectileItem == null) {
                                        PluginLogger.warn("TridentHandler: ItemStack is null for trident "
                                                + trident.getEntityId() + ". This should not happen, please report this issue.");
                                        return;
                                    }
                                    trident.remove();
                                    trident.getWorld().dropItemNaturally(trident.getLocation(), projectileItem);
                                });
                                continue;
                            }
                        }
                    } else if (te.getState() == PickupMode.PICKING_UP) {
                        // While the shooter is in a different world from the trident, the display
                        // is left in place.
                        if (te.getShooter() != null && !te.getShooter().getWorld().equals(trident.getWorld())) {
                            continue;
                        }
                        Location displayLocation = display.getLocation();
                        Location entityLocation = positionAbove(te.getPicker(), display);
                        double distance = displayLocation.distance(entityLocation);
                        // The display moves toward a point 0.5 above the picker by at most 0.5 per
                        // run. Example: a measured distance of 2.7 to a still picker becomes 2.2,
                        // 1.7, 1.2 and 0.7 on later runs, and the entry is removed on the run that
                        // measures 0.7.
                        double displacement = Math.min(0.5, distance);
                        Vector lookDir = entityLocation.toVector().subtract(displayLocation.toVector()).normalize();
                        Location newDisplayLocation = displayLocation.clone().add(lookDir.multiply(displacement));
                        // entityLocation got its yaw and pitch from the display through
                        // positionAbove, so the display keeps its orientation while it moves.
                        newDisplayLocation.setYaw(entityLocation.getYaw());
                        newDisplayLocation.setPitch(entityLocation.getPitch());
                        PacketManager.getService().moveEntity(display, newDisplayLocation);
                        if (distance <= 1) {
                            it.remove();
                            SchedulerUtils.runSync(() -> ItemUtils.playPickupSound(trident.getLocation()));
                        }
                        continue;
                    }
                    // In every other case the display follows the trident, including a loyal
                    // trident returning in flight.
                    PacketManager.getService().moveEntity(display, orientDisplay(trident.getLocation()));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }, 0L, TimeUnit.MILLISECONDS.toNanos(50), TimeUnit.NANOSECONDS);
    }

    private void stop() {
        EventRegistrar.unregister(this);
        packetAdapters.forEach(PacketManager::removeListener);
        if (tickTask != null && !tickTask.isCancelled()) {
            tickTask.cancel();
        }
        tickExecutor.shutdownNow();
    }

    /**
     * Only tridents whose item is a custom item get an entry. The throw sound plays here, and a
     * TridentTickTask starts with delay and period 1 to carry the display through the first part
     * of the flight.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onProjectileLaunch(ProjectileLaunchEvent event) {
        if (!(event.getEntity() instanceof Trident)) {
            return;
        }
        Trident trident = (Trident) event.getEntity();
        ItemStack projectileItem = EntityHelper.getProjectileItem(trident);
        if (projectileItem == null) {
            PluginLogger.warn("TridentHandler: ItemStack is null for trident "
                    + trident.getEntityId() + ". This should not happen, please report this issue.");
            return;
        }
        if (ItemRegistry.getInstance().getCustomItem(projectileItem) == null) {
            return;
        }
        TridentEntry entry = createEntry(trident, projectileItem);
        trident.getWorld().playSound(trident.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.0f);
        SchedulerUtils.runAsyncTimer(new TridentTickTask(this, trident, entry), 1, 1);
    }

    /**
     * The display is snapped to the trident's landing position before any state change.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onProjectileHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof Trident)) {
            return;
        }
        Trident trident = (Trident) event.getEntity();
        withEntry(trident, (entry, projectileItem) -> {
            ItemDisplay display = entry.display;
            PacketManager.getService().moveEntity(display, orientDisplay(trident.getLocation()));
            int loyaltyLevel = ItemUtils.getLoyaltyLevel(EntityHelper.getProjectileItem(trident));
            // A loyalty level above 0 with an entity shooter starts the loyal timeout; with no
            // entity shooter the state is kept.
            if (loyaltyLevel > 0) {
                if (event.getEntity().getShooter() instanceof Entity) {
                    entry.setState(PickupMode.LOYAL_PICKING_UP);
                }
            } else {
                int nearbyCustomTridents = event.getEntity().getWorld().getNearbyEntities(event.getEntity().getLocation(), SEARCH_AREA.x, SEARCH_AREA.y, SEARCH_AREA.z, entity ->
                        entity instanceof Trident && entity.getPersistentDataContainer().has(CUSTOM_TRIDENT_KEY, PersistentDataType.STRING)
                ).size();
                // The count includes this trident, which createEntry tagged, so dropping starts at
                // 11 tagged tridents in the box. The trident entity is removed and its item
                // dropped, and the tick loop later drops the entry once the trident is invalid.
                if (nearbyCustomTridents > MAX_NEARBY_TRIDENTS) {
                    PluginLogger.warn("Too many custom tridents in the area ("
                            + LocationFormatter.formatCoords(event.getEntity().getLocation())
                            + "). Trident thrown by " + event.getEntity().getShooter() + ". Dropping the item instead.");
                    event.getEntity().remove();
                    event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), projectileItem);
                }
            }
        });
    }

    private TridentEntry createEntry(Trident trident, ItemStack projectileItem) {
        // Returns the existing entry for a trident already tracked, so a second call spawns no
        // second display.
        if (entries.containsKey(trident)) {
            return entries.get(trident);
        }
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(projectileItem);
        if (customItem == null) {
            throw new IllegalArgumentException("CustomItem not found for ItemStack: " + projectileItem);
        }
        // This tag is what onProjectileHit counts as a nearby custom trident.
        trident.getPersistentDataContainer().set(CUSTOM_TRIDENT_KEY, PersistentDataType.STRING, customItem.getNamespacedID());
        Location location = trident.getLocation();
        if (trident.getShooter() instanceof LivingEntity) {
            LivingEntity shooter = (LivingEntity) trident.getShooter();
            // With a living shooter, the display spawns 10 blocks back along the trident's facing
            // and 100 blocks up; the tick task and loop then move it onto the trident.
            location.add(location.getDirection().normalize().multiply(-10));
            location.add(0, 100, 0);
        }
        ItemDisplay display = PacketManager.getService().spawnItemDisplay(orientDisplay(location), entity -> {
            entity.setDisplayWidth(2);
            entity.setTeleportDuration(1);
            entity.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.HEAD);
            entity.setItemStack(projectileItem);
        });
        TridentEntry tridentEntry = new TridentEntry(trident, display);
        entries.put(trident, tridentEntry);
        tridentsById.put(trident.getEntityId(), trident);
        return tridentEntry;
    }

    private static Location positionAbove(Entity entity, Entity entityFace) {
        Location location = entity.getLocation().add(0 , 0.5, 0);
        location.setYaw(entityFace.getYaw());
        location.setPitch(entityFace.getPitch());
        return location;
    }

    private void withEntry(Trident trident, BiConsumer<TridentEntry, ItemStack> consumer) {
        ItemStack projectileItem = EntityHelper.getProjectileItem(trident);
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(projectileItem);
        if (customItem == null) {
            return;
        }
        TridentEntry entry = entries.get(trident);
        if (entry == null) {
            return; // TridentEntry not created
        }
        consumer.accept(entry, projectileItem);

    }

    /**
     * Changes and returns the given location: yaw becomes 180 minus the original, pitch is kept,
     * and both are passed through BodyRotController.wrapDegrees. Example: yaw 30 becomes 150.
     */
    static Location orientDisplay(Location location) {
        float yawRaw = -location.getYaw();
        yawRaw = yawRaw + 180;
        location.setPitch(BodyRotController.wrapDegrees(location.getPitch()));
        location.setYaw(BodyRotController.wrapDegrees(yawRaw));
        return location;
    }

    public void removeTrident(Trident trident) {
        entries.remove(trident);
        tridentsById.remove(trident.getEntityId());
    }

}
