/*
 * Seats a living passenger on one ModelBone of a ModeledEntity. Server-side, the passenger rides a
 * hidden marker armor stand spawned at the bone. Clients get a destroy packet for that stand and a
 * mount packet that puts the passenger on the bone's client entity instead. mount teleports the
 * passenger to the bone, spawns the stand and sends both packets. dismount sends an empty mount
 * packet, restores the host's collision and awareness once no seats are taken, and removes the
 * stand. saveMountPosition and restorePassengerPosition keep the stand and passenger aligned with
 * the bone.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketContainer;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.util.Vector;

public class MountController {
    public final ModelBone context;
    /**
     * Null when the seat is empty; hasPassenger and the show and refresh methods depend on this.
     */
    public LivingEntity passenger;
    /**
     * Can be null because it comes from getNullableEntity; each use is guarded.
     */
    public LivingEntity mountedMob;
    public boolean startsControllable;
    /**
     * Starts as startsControllable and is set back to it on every dismount, so a setCanControl
     * call lasts only until the passenger leaves.
     */
    private boolean canControlFlag;
    public ArmorStand mountStand;

    private boolean locked;

    /**
     * Built on first use and kept; its vehicle id is the bone's client entity id from that first
     * build.
     */
    private MountPacketBuilder mountPacket;
    private float savedYaw;
    private float savedPitch;
    private Location savedLocation;

    public MountController(ModelBone context, boolean startsControllable) {
        this.context = context;
        this.mountedMob = context.host.getNullableEntity();
        this.startsControllable = startsControllable;
        this.canControlFlag = this.startsControllable;
    }

    public boolean hasPassenger() {
        return this.passenger != null;
    }

    public ModeledEntity getCustomEntity() {
        return this.context.host;
    }

    /******************* Mount passenger ********************/

    void teleportPassengerToStand() {
        // The passenger is placed at the bone before the stand is spawned, so the stand and its
        // rider start at the same place.
        Location ridableBoneLocation = context.getBoneLocation();

        passenger.teleport(ridableBoneLocation);

        spawnMountStand();

        showMount();
    }

    /**
     * Makes the host mob non-collidable and unaware before seating, so a mob under its rider does
     * not push or attack.
     */
    public void mount(LivingEntity passenger) {
        if (this.mountedMob != null) {
            this.mountedMob.setCollidable(false);

            if (this.mountedMob instanceof Mob) {
                EntityHelper.getApi().setMobAware((Mob) this.mountedMob, false);
            }
        }

        this.passenger = passenger;

        teleportPassengerToStand();
    }

    public void removePassenger() {
        dismount(true);
    }

    /**
     * The passenger field is cleared first, so this seat is already empty when occupied seats are
     * counted. The host gets its collision and awareness back only when the count is 0, so a model
     * with other riders stays passive. With scheduleEject true, the stand removal is deferred
     * through runSync; with false it happens inline.
     */
    public void dismount(boolean scheduleEject) {
        if (this.passenger == null) return;
        LivingEntity oldPassenger = this.passenger;

        this.passenger = null;

        hideMount();

        if (this.mountedMob != null) {
            if (this.context.host.countOccupiedSeats() == 0) {
                this.mountedMob.setCollidable(true);
                if (this.mountedMob instanceof Mob) {
                    EntityHelper.getApi().setMobAware((Mob) this.mountedMob, true);
                }
            }
        }

        if (mountStand != null) {
            if (scheduleEject) {
                SchedulerUtils.runSync(() -> {
                    ejectPassenger(oldPassenger);
                });
            } else {
                ejectPassenger(oldPassenger);
            }
        }

        this.canControlFlag = this.startsControllable;
    }

    private void ejectPassenger(LivingEntity oldPassenger) {
        // Casts from 1 block above the stand to 5 blocks below it to find ground under the seat.
        Vector target = RayTrace.rayTrace(mountStand.getLocation().clone().add(0, 1, 0), mountStand.getLocation().clone().add(0, -5, 0));
        mountStand.eject();
        mountStand.remove();
        // The id is boxed so that remove deletes it by value and not by list index.
        EntityManager.getInstance().mountStandIds.remove(Integer.valueOf(mountStand.getEntityId()));

        if (target != null) {
            Location currentLocation = oldPassenger.getLocation();
            // The hit height is truncated to an int and then raised by 1: a hit at y=64.7 gives
            // y=65. The passenger's yaw and pitch are kept; with no hit, the passenger stays where
            // the eject left them.
            target.setY((int) target.getY() + 1);
            Location location = target.toLocation(oldPassenger.getWorld());
            location.setYaw(currentLocation.getYaw());
            location.setPitch(currentLocation.getPitch());
            oldPassenger.teleport(location);
        }
    }

    public void spawnMountStand() {
        // An invisible, AI-less marker stand. The IA_mount name lets handleLoadedEntity delete it
        // if it is found in a chunk on a later load.
        mountStand = (ArmorStand) passenger.getWorld().spawn(this.context.clientEntity.getLocation(), ArmorStand.class, (as) -> {
            as.setVisible(false);
            as.setMarker(true);
            as.setCollidable(false);
            EntityHelper.setArmorStandTick(as, false);
            as.setAI(false);
            as.setRemoveWhenFarAway(true);
            as.setCustomName("IA_mount"); // If stand remains, remove it
            as.setCustomNameVisible(false);
        });

        // The stand id is tracked in mountStandIds from spawn and removed again in ejectPassenger.
        EntityManager.getInstance().mountStandIds.add(mountStand.getEntityId());

        EntityHelper.getApi().detachLevelCallback(mountStand);
        mountStand.addPassenger(passenger);

        sendMountPackets();
    }

    /**
     * Sends only a destroy packet for the stand, so each viewer's client drops the stand and sees
     * the passenger on the bone's client entity instead.
     */
    public void sendMountPackets() {
        if (mountStand == null) return;
        PacketContainer destroyPacket = PacketManager.createDestroyPacket(mountStand.getEntityId());

        List<PlayerViewer> playerViewers = getCustomEntity().getViewers();
        for (int i = 0; i < playerViewers.size(); i++) {
            PacketManager.sendPacket(playerViewers.get(i).player, destroyPacket);
        }
    }

    private void initMountPacket() {
        if (mountPacket == null) {
            mountPacket = new MountPacketBuilder();
            mountPacket.setVehicle(context.clientEntity.entityId);
        }
    }

    public void showMount() {
        if (!hasPassenger()) return;
        initMountPacket();

        mountPacket.setPassengers(new int[]{passenger.getEntityId()});

        List<PlayerViewer> viewers = context.host.getViewers();
        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = viewers.get(i);
            mountPacket.sendTo(viewer.player);
        }
    }

    /**
     * Same as showMount, except that viewers for whom isNear is false are skipped.
     */
    public void refreshMountViewers() {
        if (!hasPassenger()) return;
        initMountPacket();

        mountPacket.setPassengers(new int[]{passenger.getEntityId()});

        List<PlayerViewer> viewers = context.host.getViewers();
        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = viewers.get(i);
            if (!viewer.isNear()) {
                continue;
            }
            mountPacket.sendTo(viewer.player);
        }
    }

    /**
     * An empty passenger array tells each viewer's client that nothing rides the bone entity. It
     * runs without a passenger check because dismount clears the passenger before calling it.
     */
    void hideMount() {
        initMountPacket();
        mountPacket.setPassengers(new int[0]);
        List<PlayerViewer> viewers = context.host.getViewers();
        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = viewers.get(i);
            mountPacket.sendTo(viewer.player);
        }
    }
    /**
     * The stand is placed at the bone's client entity location but faces the host's last yaw and
     * pitch, and the client entity gets that yaw too. This does nothing until a stand exists.
     */
    public void saveMountPosition() {
        if (mountStand == null) return;
        this.savedYaw = context.host.getLastLocation().getYaw();
        this.savedPitch = context.host.getLastLocation().getPitch();
        this.savedLocation = this.context.clientEntity.getLocation();

        EntityHelper.getApi().teleportEntityFacing(mountStand, savedLocation.getX(), savedLocation.getY(), savedLocation.getZ(),
                savedYaw, savedPitch,false);

        this.context.clientEntity.updateYaw(savedYaw);
    }

    public void restorePassengerPosition() {
        // Moves the passenger to the last saved mount stand position
        if (this.savedLocation == null) return;
        // The 1.213 block offset is added above the saved Y, and nothing happens until
        // saveMountPosition has stored a location.
        EntityHelper.getApi().moveEntity(this.passenger,
                this.savedLocation.getX(), this.savedLocation.getY() + 1.213D, this.savedLocation.getZ());
    }

    /**
     * Because the parameter is a boxed Boolean, passing null throws NullPointerException when it
     * is unboxed.
     */
    public void setLocked(Boolean lock) {
        this.locked = lock;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean canControl() {
        return canControlFlag;
    }

    public void setCanControl(boolean lock) {
        this.canControlFlag = lock;
    }
}
