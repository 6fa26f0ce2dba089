package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NItem;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Holds the runtime state of one mounted vehicle.
 */
public class VehicleState {
    public ArmorStandVehicle settings;
    public Entity passenger;
    public ArmorStand stand;
    public NItem fuelItem;
    public Long lastFuelTime;
    public double lastYaw;

    public Vector offset;
    public Location effectLocation;
    double radians;

    BukkitTask particleTask;

    public VehicleState(ArmorStandVehicle settings, ArmorStand entity, Entity passenger, NItem fuelItem, Long lastFuelTime) {
        this.settings = settings;
        stand = entity;
        this.passenger = passenger;
        this.fuelItem = fuelItem;
        this.lastFuelTime = lastFuelTime;
        // The offset is cloned so that changes here cannot alter the shared settings vector.
        offset = settings.getSmokeOffset().clone();
        lastYaw = entity.getLocation().getYaw();
        effectLocation = entity.getLocation().clone();
    }

    public void emitSmoke(Location entityLocation) {
        //If the armor stand moves fast on any axis, do not show particles
        if(Math.abs(stand.getVelocity().getX()) > 0.35f || Math.abs(stand.getVelocity().getY()) > 0.35f || Math.abs(stand.getVelocity().getZ()) > 0.35f)
            return;

        // Rotates the smoke offset by the yaw around Y; at yaw 90 an offset of (1,0,0) maps to x+0,
        // z+1.
        radians = Math.toRadians(entityLocation.getYaw());
        effectLocation.setX(entityLocation.getX() + offset.getX() * Math.cos(radians) + offset.getZ() * -Math.sin(radians));
        effectLocation.setY(entityLocation.getY() + offset.getY());
        effectLocation.setZ(entityLocation.getZ() + offset.getX() * Math.sin(radians) + offset.getZ() * Math.cos(radians));
        entityLocation.getWorld().spawnParticle(Particle.SMOKE,effectLocation.getX(),effectLocation.getY(),effectLocation.getZ(),settings.getSmokeAmount(),0d,0d,0d,0d);
    }

    public void startParticles() {
        if(settings.getSmokeAmount() <= 0) return;

        // Emits smoke every 10 ticks after a 5 tick delay, and stops itself once the stand has no
        // passenger.
        particleTask = Bukkit.getScheduler().runTaskTimer(Main.getInstance(),()->{
            if(stand.getPassenger() == null)
                stopParticles();
            else
                emitSmoke(stand.getLocation());
        },5,10);
    }

    public void stopParticles() {
        // When the smoke amount is 0 or less, no task was ever started, so there is nothing to
        // cancel.
        if(settings.getSmokeAmount() <= 0) return;

        if(particleTask != null)
            particleTask.cancel();
    }
}
