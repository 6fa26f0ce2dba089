/*
 * Turns a rider's steer packets into movement of a custom mount found through EntityManager's seat
 * lookup. The packet is read on the main thread. Jump input adds lift, and dismount input either
 * sinks the mob in water or removes the passenger. Forward and sideways input become a horizontal
 * velocity through calculateSteerVelocity. A mount that cannot be controlled only handles
 * dismounting.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.itemsadder.Main;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class SteerVehiclePacketAdapter extends PacketAdapter {
    public SteerVehiclePacketAdapter() {
        super(new AdapterParameteters().plugin(Main.getInstance()).listenerPriority(ListenerPriority.MONITOR).types(PacketType.Play.Client.STEER_VEHICLE));
    }

    @Override
    public void onPacketReceiving(PacketEvent e) {
        if (e.isCancelled())
            return;

        Player player = e.getPlayer();
        // A vehicle other than an armor stand ends handling here; since the listener runs at
        // MONITOR, the packet is never cancelled.
        if (player.getVehicle() != null && !(player.getVehicle() instanceof ArmorStand))
            return;

        final MountController mount = EntityManager.getInstance().getSeat(player);

        if (mount == null) {
            return;
        }

        SchedulerUtils.runSync(() -> {
        PacketContainer packet = e.getPacket();
        LivingEntity mountedMob = mount.mountedMob;

        boolean isInVerticalTransparentMaterial = mount.getCustomEntity().isInWater();

        // Boolean 1 is dismount and boolean 0 is jump; floats 0 and 1 are forward and sideways
        // input.
        boolean dismount = packet.getBooleans().read(1);

        if (!mount.canControl()) {
            if (dismount && !mount.isLocked()) {
                EntityManager.getInstance().removePassenger(player);
            }
            return;
        }

        Vector vel = mountedMob.getVelocity();
        float forward = packet.getFloat().read(0);
        float sideways = packet.getFloat().read(1);
        boolean jumping = packet.getBooleans().read(0);

        // Jumping adds 0.5 upward on the ground, or 0.1 per packet in water, so holding jump rises
        // gradually.
        if (jumping && mountedMob.isOnGround()) {
            vel.add(new Vector(0, .5, 0));
        } else if (jumping && mount.getCustomEntity().isInWater()) {
            vel.add(new Vector(0, .1, 0));
        }

        if (dismount) {
            // Dismounting while off the ground in water, with AI and gravity on, sinks the mob by
            // 0.05 instead of removing the rider.
            if (isInVerticalTransparentMaterial && !mountedMob.isOnGround() && mountedMob.hasAI() && mountedMob.hasGravity()) {
                vel.add(new Vector(0, -.05, 0));
            } else if (!mount.isLocked()) {
                EntityManager.getInstance().removePassenger(player);
            }
        }

        EntitySettings settings = mount.getCustomEntity().settings;
        double flySpeed = settings.getFlyingSpeed();
        double walkSpeed = settings.getMovementSpeed();
        double speed = mountedMob.isOnGround() ? walkSpeed : flySpeed;

        mountedMob.setVelocity(calculateSteerVelocity(vel, player, forward, sideways, speed));
        mountedMob.setRotation(player.getEyeLocation().getYaw(), mountedMob.getEyeLocation().getPitch());
        });
    }

    /**
     * Replaces horizontal velocity with the input rotated by the rider's yaw and scaled to speed,
     * keeping the old vertical part; the passed vector's x and z are zeroed in place. At yaw 0,
     * forward 1 gives (0, y, speed); at yaw 90 it gives (-speed, y, 0). Normalizing keeps diagonal
     * input at the same speed, and zero input leaves only the vertical velocity.
     */
    public static Vector calculateSteerVelocity(Vector oldVelocity, Player rider, float forward, float sideways, double speed) {
        oldVelocity.setX(0);
        oldVelocity.setZ(0);
        Vector velocity = new Vector(sideways, 0F, forward);

        if (velocity.length() > 0) {

            double yaw = Math.toRadians(rider.getLocation().getYaw());
            double sin = Math.sin(yaw);
            double cos = Math.cos(yaw);

            double x = (velocity.getX() * cos) - (velocity.getZ() * sin);
            double z = (velocity.getX() * sin) + (velocity.getZ() * cos);
            velocity.setX(x);
            velocity.setZ(z);

            velocity.normalize().multiply(speed);
        }

        velocity.add(oldVelocity);
        return velocity;
    }
}
