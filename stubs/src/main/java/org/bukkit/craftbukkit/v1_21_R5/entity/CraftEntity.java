// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.event.CraftEventFactory;
import org.bukkit.craftbukkit.v1_21_R5.persistence.CraftPersistentDataContainer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Pose;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;
import standin.MetadataStore;

/** An entity kept in a CraftWorld's list: its place, type, name, passengers, metadata and persistent data. */
public class CraftEntity implements Entity {
    protected final net.minecraft.world.entity.Entity entity;
    private final EntityType type;
    private final UUID uuid;
    private org.bukkit.World world;
    private Vector velocity = new Vector();
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    private CraftEntity vehicle;
    private String customName;
    private boolean customNameVisible;
    private boolean dead;
    private boolean glowing;
    private boolean invulnerable;
    private boolean silent;
    private boolean gravity = true;
    private int fireTicks;
    private final long spawnTick = System.currentTimeMillis();
    private final MetadataStore metadata = new MetadataStore();
    private final CraftPersistentDataContainer persistentDataContainer = new CraftPersistentDataContainer();

    public CraftEntity(net.minecraft.world.entity.Entity handle, EntityType type, UUID uuid, Location location) {
        this.entity = handle;
        this.type = type;
        this.uuid = uuid;
        this.world = location.getWorld();
        handle.bukkitEntity = this;
        place(location);
    }

    /** The position is the game entity's (so the plug-in's game-side moves show here too). */
    private void place(Location to) {
        entity.setPos(to.getX(), to.getY(), to.getZ());
        entity.setYRot(to.getYaw());
        entity.setXRot(to.getPitch());
    }

    /** Makes the running object for a spawned entity of the given API type. */
    public static Entity create(Class<? extends Entity> clazz, Location at, EntityType hint) {
        UUID id = UUID.randomUUID();
        String n = clazz.getSimpleName();
        return switch (n) {
            case "ArmorStand" -> new CraftArmorStand(id, at);
            case "Item" -> new CraftItem(id, at);
            case "ItemFrame" -> new CraftItemFrame(new net.minecraft.world.entity.Entity(), EntityType.ITEM_FRAME, id, at);
            case "GlowItemFrame" -> new CraftItemFrame.CraftGlowItemFrame(id, at);
            case "ItemDisplay" -> new CraftItemDisplay(id, at);
            case "ExperienceOrb" -> new CraftExperienceOrb(id, at);
            case "TNTPrimed" -> new CraftTNTPrimed(id, at);
            case "Arrow", "AbstractArrow", "Projectile" -> new CraftArrow(id, at);
            case "Slime" -> new CraftSlime(id, at);
            case "Zombie" -> new CraftZombie(id, at);
            case "Trident" -> new CraftTrident(id, at);
            // the game's mobs are nearly all pathfinder mobs (goals that walk need one)
            default -> new CraftMob(new net.minecraft.world.entity.PathfinderMob(), hint != null ? hint : EntityType.fromClass(clazz), id, at);
        };
    }

    public net.minecraft.world.entity.Entity getHandle() {
        return entity;
    }

    @Override
    public Location getLocation() {
        return new Location(world, entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    protected double width() {
        return 0.6;
    }

    protected double height() {
        return 1.8;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // a box the plug-in gave the game entity (a furniture hitbox) is the entity's box
        net.minecraft.world.phys.AABB set = entity.getBoundingBox();
        if (set.maxX > set.minX || set.maxY > set.minY) return new BoundingBox(set.minX, set.minY, set.minZ, set.maxX, set.maxY, set.maxZ);
        double w = width() / 2;
        Location location = getLocation();
        return new BoundingBox(location.getX() - w, location.getY(), location.getZ() - w,
            location.getX() + w, location.getY() + height(), location.getZ() + w);
    }

    @Override
    public boolean isOnGround() {
        return !getLocation().getBlock().getRelative(BlockFace.DOWN).isPassable();
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        entity.setYRot(yaw);
        entity.setXRot(pitch);
    }

    @Override
    public float getYaw() {
        return entity.getYRot();
    }

    @Override
    public float getPitch() {
        return entity.getXRot();
    }

    @Override
    public boolean teleport(Location to) {
        if (dead || vehicle != null) return false;
        CraftWorld from = (CraftWorld) world;
        if (to.getWorld() != null && from != to.getWorld()) {
            if (from != null) from.removeEntity(this);
            world = to.getWorld();
            ((CraftWorld) world).addEntity(this);
        }
        place(to);
        for (Entity p : passengers) ((CraftEntity) p).moveWithVehicle(to);
        return true;
    }

    private void moveWithVehicle(Location to) {
        place(to);
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>(world.getNearbyEntities(getLocation(), x, y, z));
        out.remove(this);
        return out;
    }

    @Override
    public int getEntityId() {
        return entity.getId();
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    @Override
    public void setVisualFire(boolean fire) {
    }

    @Override
    public void remove() {
        dead = true;
        eject();
        leaveVehicle();
        if (world != null) ((CraftWorld) world).removeEntity(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead;
    }

    @Override
    public Entity getPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    @Override
    public boolean setPassenger(Entity passenger) {
        eject();
        return addPassenger(passenger);
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        CraftEntity p = (CraftEntity) passenger;
        if (p == this || passengers.contains(p)) return false;
        p.leaveVehicle();
        p.vehicle = this;
        passengers.add(p);
        p.moveWithVehicle(getLocation());
        return true;
    }

    @Override
    public boolean removePassenger(Entity passenger) {
        return passengers.contains(passenger) && passenger.leaveVehicle();
    }

    @Override
    public boolean eject() {
        if (passengers.isEmpty()) return false;
        for (Entity p : passengers) removePassenger(p);
        return true;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public int getTicksLived() {
        return (int) ((System.currentTimeMillis() - spawnTick) / 50);
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    @Override
    public boolean leaveVehicle() {
        // As the server: the rider's vehicle is cleared, then EntityDismountEvent; a cancelled one keeps the rider on.
        CraftEntity from = vehicle;
        if (from == null) return false;
        vehicle = null;
        if (CraftEventFactory.callEvent(new EntityDismountEvent(this, from)).isCancelled()) {
            vehicle = from;
            return false;
        }
        from.passengers.remove(this);
        return true;
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        customNameVisible = flag;
    }

    @Override
    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public void setGlowing(boolean flag) {
        glowing = flag;
    }

    @Override
    public void setInvulnerable(boolean flag) {
        invulnerable = flag;
    }

    @Override
    public boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public void setSilent(boolean flag) {
        silent = flag;
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public void setPersistent(boolean persistent) {
    }

    @Override
    public BlockFace getFacing() {
        float yaw = ((getYaw() % 360) + 360) % 360;
        if (yaw < 45 || yaw >= 315) return BlockFace.SOUTH;
        if (yaw < 135) return BlockFace.WEST;
        if (yaw < 225) return BlockFace.NORTH;
        return BlockFace.EAST;
    }

    @Override
    public Pose getPose() {
        return Pose.STANDING;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        metadata.setMetadata(metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return metadata.getMetadata(metadataKey);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return metadata.hasMetadata(metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        metadata.removeMetadata(metadataKey, owningPlugin);
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(String... messages) {
        for (String m : messages) sendMessage(m);
    }

    @Override
    public void sendMessage(UUID sender, String message) {
        sendMessage(message);
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public String getName() {
        return customName != null ? customName : type.name().toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public Spigot spigot() {
        return new Spigot();
    }

    @Override
    public boolean hasPermission(String name) {
        return false;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftEntity e && e.uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        Location location = getLocation();
        return getClass().getSimpleName() + "{id=" + getEntityId() + ",type=" + type + ",loc=" + location.getBlockX() + ","
            + location.getBlockY() + "," + location.getBlockZ() + (customName != null ? ",name=" + customName : "") + "}";
    }

    @Override
    public boolean isGlowing() {
        return glowing;
    }
}
