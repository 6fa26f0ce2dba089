// Stand-in for the game server API (org.bukkit.entity): only what the plug-in calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender, PersistentDataHolder {
    Location getLocation();

    void setVelocity(Vector velocity);

    Vector getVelocity();

    BoundingBox getBoundingBox();

    boolean isOnGround();

    World getWorld();

    void setRotation(float yaw, float pitch);

    float getYaw();

    float getPitch();

    boolean teleport(Location location);

    List<Entity> getNearbyEntities(double x, double y, double z);

    int getEntityId();

    int getFireTicks();

    void setFireTicks(int ticks);

    void setVisualFire(boolean fire);

    void remove();

    boolean isDead();

    boolean isValid();

    Entity getPassenger();

    boolean setPassenger(Entity passenger);

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    boolean removePassenger(Entity passenger);

    boolean eject();

    UUID getUniqueId();

    int getTicksLived();

    EntityType getType();

    boolean isInsideVehicle();

    boolean leaveVehicle();

    Entity getVehicle();

    void setCustomNameVisible(boolean flag);

    boolean isCustomNameVisible();

    String getCustomName();

    void setCustomName(String name);

    void setGlowing(boolean flag);

    void setInvulnerable(boolean flag);

    boolean isInvulnerable();

    void setSilent(boolean flag);

    boolean hasGravity();

    void setGravity(boolean gravity);

    void setPersistent(boolean persistent);

    BlockFace getFacing();

    Pose getPose();

    boolean isGlowing();
}
