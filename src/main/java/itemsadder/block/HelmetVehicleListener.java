/*
 * Turns custom items with a "vehicle" behaviour into rideable armor stands. Placing the item, or
 * right-clicking a block with it, spawns an invisible stand that wears the item as its helmet;
 * right-clicking the stand seats the player, sometimes on an invisible slime that raises the seat.
 * Riders are tracked in three static per-player maps (vehicle state, steering input, fuel boss
 * bar), which the steering timer, the dismount paths and the event handlers share, and removeSeat
 * clears all three. On 1.21.3 and newer, a one-tick timer turns each rider's stored input into
 * stand velocity and burns fuel held in the helmet's "Fuel" NBT. The same timer also steers
 * players riding mobs tracked by EntityManager.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;
import beer.devs.fastnbt.nms.nbt.NItem;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.ProtectionPlugins;
import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class HelmetVehicleListener extends PlacementListener {
    private final Plugin plugin;
    private final ItemRegistry pluginCore;

    /**
     * One entry per seated rider, created in onInteractAtEntity. The VehicleState holds the
     * settings, the stand, the entity returned by player.getVehicle() right after seating, its own
     * NItem view of the helmet, and the seating time. Weak keys let a Player object be collected,
     * but removeSeat also deletes entries explicitly.
     */
    public static final WeakHashMap<Player, VehicleState> seatByPlayer = new WeakHashMap<>();
    /**
     * Raw-typed map whose values are PlayerBossBar instances; getFuelBar creates them lazily, and
     * every read casts.
     */
    public static final WeakHashMap fuelBarByPlayer = new WeakHashMap<>();
    /**
     * Latest steering input per player, read each tick by the timer. This class only reads and
     * removes entries, so a rider with no entry yet is skipped until one appears.
     */
    public static final WeakHashMap<Player, PlayerInputData> settingsByPlayer = new WeakHashMap<>();
    /**
     * Which of these is set depends on the server version: legacySteerListener only below 1.21.3,
     * steerListener and steerTask only from 1.21.3 on. That is why unregister null-checks each
     * one.
     */
    public static PacketAdapter legacySteerListener;
    public static PacketAdapter steerListener;
    private static BukkitTask steerTask;

    public HelmetVehicleListener(Plugin plugin, ItemRegistry pluginCore) {
        this.plugin = plugin;
        this.pluginCore = pluginCore;
        EventRegistrar.register(this, this.plugin);
        pluginCore.itemEventListener.registerHandler(
                new EventHandlerEntry(BlockPlaceEvent.class,
                        (event, item, placedItem) -> this.onBlockPlace((BlockPlaceEvent) event, item, placedItem))
        );
        // BlockMultiPlaceEvent is a subclass of BlockPlaceEvent, so the cast in this lambda holds
        // and both place events reach onBlockPlace.
        pluginCore.itemEventListener.registerHandler(
                new EventHandlerEntry(BlockMultiPlaceEvent.class,
                        (event, item, placedItem) -> this.onBlockPlace((BlockPlaceEvent) event, item, placedItem))
        );
        pluginCore.itemEventListener.registerHandler(
                new EventHandlerEntry(PlayerInteractEvent.class,
                        (event, item, placedItem) -> this.onPlayerInteract((PlayerInteractEvent) event, item, placedItem))
        );
        registerListeners();
    }

    private static void registerListeners() {
        // Below 1.21.3 only the packet listener is added and no timer runs here. From 1.21.3 on,
        // the steering work below runs every tick, starting one tick after registration.
        if (Version.isOlderThan(Version.v1_21_3)) {
            legacySteerListener = new VehicleInputListener(Main.getInstance(), ListenerPriority.NORMAL, PacketType.Play.Client.STEER_VEHICLE);
            PacketManager.addListener(legacySteerListener);
        }

        if (Version.isAtLeast(Version.v1_21_3)) {
            steerListener = new PlayerPacketListener(Main.getInstance(), ListenerPriority.NORMAL, PacketType.Play.Client.STEER_VEHICLE);
            PacketManager.addListener(steerListener);
            steerTask = Bukkit.getScheduler().runTaskTimer(Main.getInstance(), () -> {
                // The loop walks a snapshot list of entries, so removals triggered during the walk
                // cannot break the iteration.
                for (Iterator iterator = new ArrayList<>(HelmetVehicleListener.seatByPlayer.entrySet()).iterator(); iterator.hasNext(); ) {
                    Map.Entry<Player, VehicleState> entry = (Map.Entry) iterator.next();
                    Player player = entry.getKey();
                    // Because && binds tighter than ||, a rider is skipped when they have no
                    // vehicle, or when the vehicle is neither a slime nor an armor stand. Such
                    // entries stay in the map unchanged.
                    if (player.getVehicle() == null || player.getVehicle().getType() != EntityType.SLIME && !(player.getVehicle() instanceof ArmorStand)) continue;

                    // Entries can be removed while this copy is walked, so
                    // membership is checked again before use.
                    if (!HelmetVehicleListener.seatByPlayer.containsKey(player))
                        continue;

                    // While the item registry is not loaded, each rider gets Resistance (200
                    // ticks, amplifier 5) on the main thread and is then ejected.
                    if (!ItemRegistry.getInstance().loaded) {
                        SchedulerUtils.runSync(() -> {
                            player.addPotionEffect(
                                    new PotionEffect(PotionEffectType.RESISTANCE, 200, 5));
                            ejectPlayer(player);
                        });
                        continue;
                    }
                    VehicleState vehicleState = (VehicleState) HelmetVehicleListener.seatByPlayer.get(player);
                    // A missing state or stand falls to the else branch and ejects the rider.
                    if (vehicleState != null && vehicleState.stand != null) {
                        PlayerInputData pid = (PlayerInputData) HelmetVehicleListener.settingsByPlayer.get(player);
                        if (pid == null)
                            continue;


                        ArmorStand seat = vehicleState.stand;
                        Location below = seat.getLocation().subtract(0, 1, 0);
                        // When the rider sneaks over a solid, water or lava block one below the
                        // stand, the ride ends. Otherwise a flying vehicle moves along the rider's
                        // look direction scaled by fly speed. Y is set to -1 after scaling, so it
                        // sinks at 1 block per tick whatever the speed.
                        if (pid.isSneak()) {
                            if (below.getBlock().getType().isSolid()
                                    || below.getBlock().getType() == Material.WATER
                                    || below.getBlock().getType() == Material.LAVA) {
                                ejectPlayer(player);
                                continue;
                            }

                            if (vehicleState.settings.getFlySpeed() > 0) {
                                Vector vec = player.getLocation().getDirection().multiply(vehicleState.settings.getFlySpeed());
                                vec.setY(-1);
                                seat.setVelocity(vec);
                            }
                        }
                        // This is the state's own NItem, so each decrement is kept from tick to
                        // tick. The stand's helmet only changes when it is written back below.
                        NItem removeItem = vehicleState.fuelItem;
                        // A max fuel of -1 means the vehicle has no fuel limit; otherwise it
                        // only moves while the helmet NBT still holds fuel above zero.
                        if (vehicleState.settings.getMaxFuel() == -1 || removeItem.getInt("Fuel") > 0) {
                            // lastYaw records the stand's yaw before the stand turns to match the
                            // rider. A slime passenger then copies the stand's new yaw.
                            vehicleState.lastYaw = seat.getLocation().getYaw();
                            EntityHelper.setEntityYaw(seat, player.getLocation().getYaw());
                            if (seat.getPassenger() != null && seat.getPassenger().getType() == EntityType.SLIME)
                                EntityHelper.setEntityYaw(seat.getPassenger(), seat.getLocation().getYaw());

                            // One fuel unit burns at most once per 1000 ms while forward, backward
                            // or jump is held, and only when fuel is limited. For example,
                            // starting at 100 and holding forward for ten seconds leaves about 90.
                            // Each burn shows the bar with the new value and writes the item back
                            // onto the stand.
                            if ((pid.isForward() || pid.isBackward() || pid.isJump())
                                    && vehicleState.settings.getMaxFuel() != -1
                                    && System.currentTimeMillis() - vehicleState.lastFuelTime >= 1000L) {
                                vehicleState.lastFuelTime = System.currentTimeMillis();
                                removeItem.setInt("Fuel", removeItem.getInt("Fuel") - 1);
                                PlayerBossBar fuelBar = getFuelBar(player);
                                fuelBar.show();
                                fuelBar.updateTitle(
                                        Main.langFile.get("fuel-indicator")
                                                .replace("{value}", removeItem.getInt("Fuel") + "")
                                                .replace("{max}", vehicleState.settings.getMaxFuel() + ""));
                                removeItem.save();
                                seat.setHelmet(removeItem.getItem());
                            }

                            if (pid.isForward()) {
                                // Checks the block two below the stand, one lower than the sneak
                                // and jump checks.
                                boolean solidBlockBelow = seat.getLocation().subtract(0, 2, 0).getBlock().getType().isSolid();
                                double speed = vehicleState.settings.getForwardSpeed();
                                // Off the ground a flying vehicle moves at fly speed instead
                                // of forward speed.
                                if (vehicleState.settings.getFlySpeed() > 0 && !solidBlockBelow)
                                    speed = vehicleState.settings.getFlySpeed();
                                Vector direction = seat.getLocation().getDirection();
                                // Y is set before scaling, so it grows with speed. A flyer at fly
                                // speed 0.5 gets Y 0.039, while a ground vehicle at forward speed
                                // 0.4 gets Y -0.4, which keeps it pressed down.
                                if (vehicleState.settings.getFlySpeed() > 0) {
                                    direction.setY(0.078D);
                                } else {
                                    direction.setY(-1);
                                }
                                seat.setVelocity(direction.multiply(speed));
                                // An airborne flyer moving forward skips the jump handling for
                                // this tick.
                                if (vehicleState.settings.getFlySpeed() > 0 && !solidBlockBelow)
                                    continue;
                            } else if (pid.isBackward()) {
                                // Reverse runs at half the forward speed (forward 0.4 gives 0.2
                                // backward) and keeps the current vertical velocity, so falling
                                // continues.
                                Vector vec = seat.getLocation().getDirection().multiply(-vehicleState.settings.getForwardSpeed() / 2.0F);
                                vec.setY(seat.getVelocity().getY());
                                seat.setVelocity(vec);
                            } else if (vehicleState.settings.getSmokeAmount() > 0) {
                                vehicleState.emitSmoke(seat.getLocation());
                            }


                            if (pid.isJump()) {
                                // A ground jump needs a solid block one below the stand and a
                                // non-solid block at the stand. Y is set to 1, then the whole
                                // vector is scaled, so horizontal speed scales too. For example,
                                // jump speed 0.5 on a stand moving 0.4 forward gives 0.2 forward
                                // and 0.5 up.
                                if (below.getBlock().getType().isSolid()
                                        && !seat.getLocation().subtract(0, 0, 0).getBlock().getType().isSolid()) {
                                    if (vehicleState.settings.getJumpSpeed() > 0) {
                                        Vector vec = seat.getVelocity();
                                        vec.setY(1);
                                        seat.setVelocity(vec.multiply(vehicleState.settings.getJumpSpeed()));
                                    }
                                } else if (vehicleState.settings.getFlySpeed() > 0) {
                                    Vector vec = player.getLocation().getDirection();
                                    vec.setY(1);
                                    seat.setVelocity(vec.multiply(vehicleState.settings.getFlySpeed()));
                                }
                            }

                            continue;
                        }
                    } else {
                        ejectPlayer(player);
                    }
                }
                // Second phase: players riding mobs tracked by EntityManager, which is skipped
                // until it is initialized.
                if (!EntityManager.isInitialized())
                    return;

                Iterator iterator = new ArrayList<>(EntityManager.getInstance().getSeats().entrySet()).iterator();

                while (iterator.hasNext()) {
                    Map.Entry<LivingEntity, MountController> entry = (Map.Entry) iterator.next();
                    // Only player riders are steered; other living riders in the seat map are
                    // ignored.
                    if (entry.getKey() instanceof Player player) {
                        PlayerInputData input = (PlayerInputData) HelmetVehicleListener.settingsByPlayer.get(player);
                        if (input == null) continue;

                        MountController control = entry.getValue();
                        LivingEntity vehicle = control.mountedMob;
                        EntitySettings settings = control.getCustomEntity().settings;

                        if (control.canControl()) {
                            boolean isFlying = settings.getFlyingSpeed() > 0.0F;
                            Vector velocity = vehicle.getVelocity();
                            // Pitch is zeroed on a copy, so the direction is a horizontal unit
                            // vector from the mob's yaw alone.
                            Location rotLocation = vehicle.getLocation().clone();
                            rotLocation.setPitch(0.0F);
                            Vector direction = rotLocation.getDirection();
                            direction.normalize();
                            // With no forward or backward input, only vertical moves and
                            // dismounting apply.
                            if (!input.isForward() && !input.isBackward()) {
                                if (input.isJump()) {
                                    // A ground jump sets Y to 0.5 at once. An airborne flyer
                                    // instead gets Y equal to four times its flying speed, so 0.1
                                    // gives 0.4 up.
                                    if (vehicle.isOnGround()) {
                                        velocity.setY(0.5D);
                                        vehicle.setVelocity(velocity);
                                    } else if (isFlying) {
                                        velocity.setY(settings.getFlyingSpeed() * 4.0F);
                                    }
                                }

                                if (input.isSneak()) {
                                    // Sneaking dismounts only when the mount is unlocked and on
                                    // the ground. An airborne flyer instead sinks at four times
                                    // its flying speed.
                                    if (control.isLocked() || !vehicle.isOnGround()) {
                                        if (isFlying && !vehicle.isOnGround()) {
                                            velocity.setY(-settings.getFlyingSpeed() * 4.0F);
                                        }
                                    } else {
                                        EntityManager.getInstance().removePassenger(player);
                                    }
                                }
                            } else {
                                // Ground movement uses movement speed, while an airborne flyer
                                // uses flying speed. For example, speed 0.3 adds 0.3 blocks per
                                // tick along the facing on top of the current velocity each tick.
                                double speed = settings.getMovementSpeed();
                                if (vehicle.isOnGround()) {
                                    if (input.isJump()) {
                                        velocity.setY(0.5D);
                                    }
                                } else if (isFlying) {
                                    speed = settings.getFlyingSpeed();
                                }

                                if (input.isForward()) {
                                    direction.multiply(speed);
                                } else {
                                    direction.multiply(-speed);
                                }

                                // Sneaking while flying replaces the Y of the added step, so a
                                // flying speed of 0.1 adds -0.4 to vertical velocity.
                                if (input.isSneak() && isFlying && !vehicle.isOnGround()) {
                                    direction.setY(-settings.getFlyingSpeed() * 4.0F);
                                }

                                velocity = velocity.add(direction);
                            }

                            // Mounts that cannot fly get a downward Y of -1 each tick, except
                            // when jumping from the ground, which holds them to the ground.
                            if (settings.getFlyingSpeed() <= 0.0F && !(input.isJump() && vehicle.isOnGround())) {
                                velocity.setY(-1);
                            }

                            vehicle.setVelocity(velocity);

                            float playerYaw = player.getEyeLocation().getYaw();
                            float vehicleYaw = rotLocation.getYaw();
                            // While moving, the mob turns toward the rider's yaw with factor 0.6
                            // each tick. Standing still, it turns only when the yaw gap is wider
                            // than 60 degrees.
                            if (input.isMoving()) {
                                vehicle.setRotation(BodyRotController.lerpAngle(vehicleYaw, playerYaw, 0.6F), vehicle.getEyeLocation().getPitch());
                            } else if (Math.abs(BodyRotController.wrapDegrees(vehicleYaw - playerYaw)) > 60f) {
                                // Turn slowly toward the rider once the gap exceeds 60 degrees
                                vehicle.setRotation(BodyRotController.lerpAngle(vehicleYaw, playerYaw, 0.1F), vehicle.getEyeLocation().getPitch());
                            }
                        } else if (input.isSneak() && !control.isLocked()) {
                            // When the mount cannot be controlled, sneaking still dismounts the
                            // rider unless the mount is locked.
                            EntityManager.getInstance().removePassenger(player);
                        }
                    }
                }
            }, 1L, 1L);
        }
    }

    @Override
    public void unregister() {
        super.unregister();
        // The packet listeners and the steering timer registered for this version are removed here.
        if (legacySteerListener != null)
            ProtocolLibrary.getProtocolManager().removePacketListener(legacySteerListener);
        if (steerListener != null)
            ProtocolLibrary.getProtocolManager().removePacketListener(steerListener);
        if (steerTask != null)
            steerTask.cancel();
    }

    /**
     * Returns the player's fuel bar, creating one with an empty title, blue colour and solid style
     * on first use, so later calls reuse the same bar.
     */
    static PlayerBossBar getFuelBar(Player player) {
        PlayerBossBar fuelBar = (PlayerBossBar) fuelBarByPlayer.get(player);
        if (fuelBar == null) {
            fuelBarByPlayer.put(player, new PlayerBossBar(player, "", BarColor.BLUE, BarStyle.SOLID));
            fuelBar = (PlayerBossBar) fuelBarByPlayer.get(player);
        }
        return fuelBar;
    }

    /**
     * Drops every per-player entry. Particles are stopped and the bar removed before their map
     * entries go, since the entries are the only references held here.
     */
    private static void removeSeat(Player player) {
        settingsByPlayer.remove(player);
        if (seatByPlayer.containsKey(player)) {
            ((VehicleState) seatByPlayer.get(player)).stopParticles();
            seatByPlayer.remove(player);
        }
        if (fuelBarByPlayer.containsKey(player)) {
            ((PlayerBossBar) fuelBarByPlayer.get(player)).remove();
        }
        fuelBarByPlayer.remove(player);
    }

    /**
     * Spawns a vehicle stand at the given block for the given item and consumes one item outside
     * creative mode. isRecent returns early for players recorded here a moment before, which keeps
     * one click from spawning twice.
     */
    void placeVehicle(ArmorStandVehicle settings, ItemStack itemInHand, Block block, Player player, EquipmentSlot hand) {
        if (this.isRecent(player)) {
            return;
        }
        // The stand stands on the block's base, centred in X and Z; block (10, 64, -3) gives
        // (10.5, 64, -2.5).
        Location eyeLoc = block.getLocation();
        eyeLoc.setX(eyeLoc.getX() + 0.5D);
        eyeLoc.setY(eyeLoc.getY());
        eyeLoc.setZ(eyeLoc.getZ() + 0.5D);
        // Fixed-rotation vehicles take the player's yaw through LocationUtils.snapYaw; others face
        // exactly where the player looks.
        if (settings.isFixedRotation()) {
            eyeLoc.setYaw(LocationUtils.snapYaw(player.getLocation().getYaw(), false));
        } else {
            eyeLoc.setYaw(player.getLocation().getYaw());
        }
        // The consumer configures the stand before it joins the world, so it never appears with
        // default settings.
        ArmorStand as = (ArmorStand) block.getWorld()
                .spawn(eyeLoc, ArmorStand.class, (entity) -> {
                    entity.setVisible(false);
                    entity.setAI(true);
                    entity.setRemoveWhenFarAway(false);
                    entity.setCanPickupItems(false);
                    entity.setInvulnerable(false);
                    entity.setSilent(true);
                    entity.setSmall(settings.isSmall());
                    entity.setGravity(true);
                    entity.setCollidable(true);
                    ItemStack hel;
                    // The helmet is a copy of the held stack when its material matches the owner
                    // item; otherwise a fresh owner stack is used. Either way it is tagged with
                    // the placer's UUID.
                    if (settings.owner.getType() == itemInHand.getType()) {
                        hel = itemInHand.clone();
                    } else {
                        hel = settings.owner.getItemStack();
                    }
                    CustomItem.setOwnerTag(hel, player.getUniqueId().toString());
                    NItem nItem = new NItem(hel);
                    // Fuel is set only when the item has none, so a vehicle item that already
                    // carries fuel keeps its amount.
                    if (!nItem.hasKey("Fuel"))
                        nItem.setInt("Fuel", settings.getStartFuel());
                    nItem.save();
                    // The helmet is set two ticks later instead of inside the spawn consumer.
                    SchedulerUtils.runSyncLater(() -> entity.setHelmet(hel), 2L);
                    settings.updateHitbox(entity);
                });
        settings.data.playPlace(eyeLoc);
        PlayerUtils2.swingHandAnimation(player, hand);
        if (player.getGameMode() != GameMode.CREATIVE) {
            itemInHand.setAmount(itemInHand.getAmount() - 1);
        }
        this.recordInteraction(player);
        settings.storeItemId(as, settings.owner);
        pluginCore.playerFilter.recordInteraction(player);
    }

    /**
     * Takes the rider off at once, on the calling thread, and puts them half a block above the
     * vehicle (or above themselves when not riding).
     */
    static void dismount(Player player, boolean forceGroundTeleport) {
        Location standLoc;
        if (player.getVehicle() != null) {
            standLoc = player.getVehicle().getLocation();
        } else {
            standLoc = player.getLocation().clone();
        }
        standLoc.add(0, 0.5D, 0);

        // The state must be read before removeSeat deletes it; the stand and settings are still
        // needed afterwards.
        VehicleState state = (VehicleState) seatByPlayer.get(player);
        removeSeat(player);
        if (state != null) {
            ArmorStand stand = state.stand;

            player.leaveVehicle();
            player.teleport(standLoc);
            // forceGroundTeleport turns off the stand's tick through EntityHelper. The hitbox is
            // refreshed 20 ticks later using the stand captured here.
            if (forceGroundTeleport && stand != null)
                EntityHelper.setArmorStandTick(stand, false);
            SchedulerUtils.runSyncLater(() -> state.settings.updateHitbox(stand), 20L);
        } else {
            player.leaveVehicle();
            player.teleport(standLoc);
        }
    }

    /**
     * Like dismount, but the target location is taken on the calling thread and the rest runs on
     * the main thread. The stand's tick is always turned off when there is a stand.
     */
    static void ejectPlayer(Player player) {
        Location standLoc;
        if (player.getVehicle() != null) {
            standLoc = player.getVehicle().getLocation();
        } else {
            standLoc = player.getLocation().clone();
        }
        standLoc.add(0, 0.5D, 0);

        SchedulerUtils.runSync(() -> {
            // If the state is already gone, for example after an earlier ejection in the same
            // tick, nothing is done, so repeated ejections are no-ops.
            VehicleState state = (VehicleState) seatByPlayer.get(player);
            removeSeat(player);
            if (state == null) {
                return;
            }
            ArmorStand stand = state.stand;

            player.leaveVehicle();
            player.teleport(standLoc);
            if (stand != null)
                EntityHelper.setArmorStandTick(stand, false);
            SchedulerUtils.runSyncLater(() -> state.settings.updateHitbox(stand), 20L);
        });
    }

    @EventHandler
    void onPluginDisable(PluginDisableEvent event) {
        // Acts only when this plugin itself is disabling, dismounting every online player who is
        // riding and has a seat entry.
        if (!event.getPlugin().getName().equals(this.plugin.getName()))
            return;

        Iterator entity$iterator = Bukkit.getOnlinePlayers().iterator();

        while (entity$iterator.hasNext()) {
            Player player = (Player) entity$iterator.next();

            if (player.getVehicle() != null && HelmetVehicleListener.seatByPlayer.containsKey(player)) {
                Location loc = player.getVehicle().getLocation();
                // Ground-teleport mode is chosen when the BlockHelper height lookup for the
                // vehicle's chunk returns 1 or less.
                boolean forceGroundTeleport = BlockHelper.getHeight(player.getVehicle().getLocation().getChunk(), loc.getBlockX() >> 4, loc.getBlockZ() >> 4, HeightMap.MOTION_BLOCKING) <= 1;

                dismount(player, forceGroundTeleport);
            }
        }

    }

    /**
     * Handles a placed vehicle item. The block placement is always cancelled, and without a block
     * placed against, nothing spawns.
     */
    @Cooldown
    void onBlockPlace(BlockPlaceEvent event, CustomItem item, ItemStack placedItem) {
        if (!item.behaviours.hasBehaviour("vehicle")) {
            return;
        }
        event.setCancelled(true);
        if (event.getBlockAgainst() == null) {
            return;
        }
        this.placeVehicle((ArmorStandVehicle) item.behaviours.getBehaviour("vehicle"), placedItem, event.getBlockPlaced(), event.getPlayer(), event.getHand());
    }

    @Cooldown
    void onPlayerInteract(PlayerInteractEvent event, CustomItem item, ItemStack placedItem) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        if (placedItem.getType().isBlock()) {
            return;
        }
        if (!item.behaviours.hasBehaviour("vehicle")) {
            return;
        }
        event.setCancelled(true);
        if (event.getClickedBlock() == null) {
            return;
        }
        Player player = event.getPlayer();
        Block baseBlock = event.getClickedBlock().getRelative(event.getBlockFace());
        // Protection plugins and LocationUtils can veto the spot. An off-hand click also stops
        // when the player's hand item passes the "furniture" permission check.
        if (!ProtectionPlugins.canPlaceVehicle(player, baseBlock)) {
            return;
        }
        if (LocationUtils.isBlockedFor(player, baseBlock)) {
            return;
        }
        if (event.getHand() == EquipmentSlot.OFF_HAND
                && ItemRegistry.getInstance().hasItemPermission(event.getPlayer().getItemInHand(), "furniture")) {
            return;
        }
        // An armor stand already in the target block blocks placement, so a block holds at most
        // one stand placed this way.
        Entity placed = BlockUtils.findEntity(baseBlock, EntityType.ARMOR_STAND);
        if (placed != null) {
            return;
        }
        this.placeVehicle((ArmorStandVehicle) item.behaviours.getBehaviour("vehicle"), placedItem, baseBlock, event.getPlayer(), event.getHand());
    }

    /**
     * Right-clicking a vehicle stand either refuels it, when holding a fuel item, or seats the
     * player.
     */
    @EventHandler(priority = EventPriority.LOW)
    void onInteractAtEntity(PlayerInteractAtEntityEvent event) {
        // The off-hand copy of the interaction is ignored so one click acts once, and stands in
        // water cannot be used.
        if (ItemUtils.isOffHandInteractEntity(event)) {
            return;
        }
        if (!(event.getRightClicked() instanceof org.bukkit.entity.ArmorStand)) {
            return;
        }
        org.bukkit.entity.ArmorStand stand = (org.bukkit.entity.ArmorStand) event.getRightClicked();

        if (stand.getLocation().getBlock().getType() == Material.WATER)
            return;

        ItemStack helmet = stand.getHelmet();
        if (helmet == null) {
            return;
        }
        CustomItem customItem = pluginCore.getCustomItem(helmet);
        if (customItem == null) {
            return;
        }
        if (!customItem.behaviours.hasBehaviour("vehicle")) {
            return;
        }
        ArmorStandVehicle settings = (ArmorStandVehicle) customItem.behaviours.getBehaviour("vehicle");
        if (!ProtectionPlugins.canSitOnVehicle(event, helmet)) {
            return;
        }
        event.setCancelled(true);
        NItem removeItem = new NItem(helmet);
        Player player = event.getPlayer();
        // With limited fuel, each click flashes the bar with the current fuel before the bar hides
        // again.
        if (settings.getMaxFuel() != -1) {
            PlayerBossBar fuelBar = getFuelBar(player);
            fuelBar.show();
            fuelBar.updateTitle(
                    Main.langFile.get("fuel-indicator")
                            .replace("{value}", removeItem.getInt("Fuel") + "")
                            .replace("{max}", settings.getMaxFuel() + ""));
            fuelBar.hideLater();
            ItemStack heldItem = ItemUtils.getMainHandItem(player);
            if (settings.hasItem(heldItem)) {
                // Example: with fuel at 80 and a max of 100, an item worth 20 is accepted and
                // gives 100. An item worth 30 (110) is refused and the click goes on to seating.
                int toAdd = settings.getFuelAmount(heldItem);
                // Refuelling is refused when it would go above the max fuel; the click then
                // goes on to try seating the player.
                if (removeItem.getInt("Fuel") + toAdd <= settings.getMaxFuel()) {
                    ItemStack giveBack = settings.getItemResult(heldItem);
                    ItemUtils.consumeMainHand(player);
                    removeItem.setInt("Fuel", removeItem.getInt("Fuel") + toAdd);
                    removeItem.save();
                    stand.setHelmet(helmet);
                    if (giveBack != null) {
                        ItemUtils.giveItem(player, giveBack);
                    }

                    return;
                }
            }
        }
        // Empty fuel blocks seating even when fuel is unlimited, since this check ignores the max.
        if (removeItem.getInt("Fuel") == 0)
            return;

        if (PlayerActionListener.instance.isBusy(player))
            return;

        // The height is truncated before comparing: 3.9 gives a slime of size 2, while 2.5
        // truncates to 2 and seats the player on the stand.
        double sitHeight = settings.getSitHeight();
        // A sit height other than 2 puts a slime of size (height - 1) between stand and rider
        // to raise the seat; at 2 the player rides the stand directly.
        if ((int) sitHeight - 2 != 0) {
            // The chain is stand, then slime, then player. It is built inside the spawn consumer
            // so the slime already carries the rider when it appears.
            Slime slime = player.getWorld().spawn(player.getLocation(), Slime.class, entity -> {
                SlimeSizeHolder.setSize(entity, (int) sitHeight - 1);
                entity.setPersistent(false);
                entity.setAI(false);
                entity.setSilent(true);
                entity.setInvulnerable(true);
                entity.setCustomNameVisible(false);
                stand.setPassenger(entity);
                entity.setPassenger(player);
                entity.setCustomName("IASlimeVehicle");
                EntityHelper.getApi().showEntityTo(player, entity);
            });

            // Invisibility is applied five ticks later, with an effect lasting Integer.MAX_VALUE
            // ticks.
            SchedulerUtils.runSyncLater(() -> {
                EntityHelper.setEntityInvisible(slime, true);
                slime.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
            }, 5L);
        } else {
            stand.setPassenger(player);
            EntityHelper.getApi().showEntityTo(player, stand);
        }
        // The state stores player.getVehicle() taken right after seating, which is the slime or
        // the stand, and an NItem separate from the one used for refuelling above.
        VehicleState state = new VehicleState(settings, stand, player.getVehicle(), new NItem(helmet), System.currentTimeMillis());
        seatByPlayer.put(player, state);
        state.startParticles();
        // The stand's tick is turned on only while it is ridden; dismount and ejectPlayer turn it
        // back off.
        EntityHelper.setArmorStandTick(stand, true);
        settings.updateHitbox(stand);
    }

    /**
     * Handles three cases. A tracked player leaving a stand is dismounted. A named vehicle slime
     * leaving its stand throws off its rider and is removed. A player leaving such a slime removes
     * the slime and is dismounted.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    private void onEntityDismount(EntityDismountEvent event) {
        if (event.getEntity().getType() == EntityType.PLAYER && event.getDismounted() instanceof org.bukkit.entity.ArmorStand
                && event.getEntity() instanceof Player player) {
            if (seatByPlayer.containsKey(player)) {
                this.dismount((Player) event.getEntity(), false);
            }
        } else if (event.getEntity().getType() == EntityType.SLIME) {
            if (event.getEntity().getCustomName() != null && event.getEntity().getCustomName().equals("IASlimeVehicle")) {
                event.getEntity().eject();
                event.getEntity().remove();
            }
        } else if (event.getEntity().getType() == EntityType.PLAYER && event.getDismounted().getType() == EntityType.SLIME && event.getDismounted().getCustomName() != null && event.getDismounted().getCustomName().equals("IASlimeVehicle")) {
            event.getDismounted().remove();
            this.dismount((Player) event.getEntity(), false);
        }
    }

    /**
     * Blocks equipment changes on stands whose helmet is a vehicle item, so the helmet cannot be
     * taken off by hand.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    void onArmorStandManipulate(PlayerArmorStandManipulateEvent event) {
        ItemStack helmet = event.getRightClicked().getHelmet();
        if (!CustomItem.isCustomItem(helmet)) {
            return;
        }
        if (!pluginCore.getCustomItem(helmet).behaviours.hasBehaviour("vehicle")) {
            return;
        }
        event.setCancelled(true);
    }

    /**
     * Cancels fall and suffocation damage for players who have a seat entry and are riding
     * something.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    void onEntityDamage(EntityDamageEvent event) {
        if (event.getEntity().getType() != EntityType.PLAYER) {
            return;
        }
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL
                && event.getCause() != EntityDamageEvent.DamageCause.SUFFOCATION) {
            return;
        }
        if (event.getEntity() instanceof Player player) {
            if ((seatByPlayer.containsKey(player) && event.getEntity().getVehicle() != null)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    void onPlayerQuit(PlayerQuitEvent event) {
        // Quitting clears the player's entries.
        removeSeat(event.getPlayer());
    }
}
