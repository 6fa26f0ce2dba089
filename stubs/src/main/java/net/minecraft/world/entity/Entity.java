// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
// Obfuscated aliases (ar(), cK(), dP() ...) are the names the versioned classes of the plug-in call; each
// reads or writes the same field as the named member beside it.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = EntityDataAccessor.next();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity bukkitEntity;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private EntityType<?> type;
    private Level level;
    private double x, y, z;
    private float xRot, yRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions = new EntityDimensions(0.6f, 1.8f, 1.62f, EntityAttachments.createDefault(0.6f, 1.8f), false);
    private boolean invisible, invulnerable, noGravity, glowing, shiftKeyDown, customNameVisible, onGround;
    private final SynchedEntityData entityData = new SynchedEntityData(this);
    private EntityInLevelCallback levelCallback = EntityInLevelCallback.NULL;
    private final RandomSource random = RandomSource.create();
    public int tickCount, FLAG_FALL_FLYING, af;
    public double xo, yo, zo, K, X, Z;
    public List<Entity> passengers = new ArrayList<>();
    public List<Entity> aR = passengers, q = passengers, u = passengers;

    public Entity() {
        entityData.define(DATA_SHARED_FLAGS_ID, (byte) 0);
    }

    public Entity(EntityType<?> type, Level level) {
        this();
        this.type = type;
        this.level = level;
    }

    public org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity getBukkitEntity() {
        // as on the server, an item display made outside a world gets its API object on first use
        if (bukkitEntity == null && this instanceof Display.ItemDisplay && level instanceof net.minecraft.server.level.ServerLevel l) {
            new org.bukkit.craftbukkit.v1_21_R5.entity.CraftItemDisplay(this, new org.bukkit.Location(l.getWorld(), x, y, z));
        }
        return bukkitEntity;
    }

    public int getId() { return id; }
    public int al() { return id; }
    public net.minecraft.network.protocol.Packet<?> dl() { return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this); }
    public int ao() { return id; }
    public int ar() { return id; }

    public UUID getUUID() { return uuid; }
    public UUID cG() { return uuid; }
    public UUID cK() { return uuid; }

    public EntityType<?> getType() { return type; }
    public EntityType<?> an() { return type; }
    public EntityType<?> ap() { return type; }
    public EntityType<?> aq() { return type; }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public Level ai() { return level; }
    public Level dV() { return level; }
    public Level dW() { return level; }

    public SynchedEntityData getEntityData() { return entityData; }
    public SynchedEntityData au() { return entityData; }

    public float getXRot() { return xRot; }
    public float dN() { return xRot; }
    public float dO() { return xRot; }
    public float dR() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void w(float xRot) { this.xRot = xRot; }

    public float getYRot() { return yRot; }
    public float dL() { return yRot; }
    public float dM() { return yRot; }
    public float dP() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void r(float yRot) { this.yRot = yRot; }
    public void q(float yRot) { this.yRot = yRot; }
    public void v(float yRot) { this.yRot = yRot; }
    public void s(float yRot) { this.yRot = yRot; }
    public float getVisualRotationYInDegrees() { return yRot; }

    public float getYHeadRot() { return 0f; }
    public float cA() { return getYHeadRot(); }
    public float cE() { return getYHeadRot(); }
    public float cs() { return getYHeadRot(); }
    public void setYBodyRot(float yBodyRot) { }
    public void setYHeadRot(float yHeadRot) { }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 deltaMovement) { this.deltaMovement = deltaMovement; }
    public void push(Vec3 v) { deltaMovement = new Vec3(deltaMovement.x + v.x, deltaMovement.y + v.y, deltaMovement.z + v.z); }
    public Vec3 ds() { return deltaMovement; }
    public Vec3 dy() { return deltaMovement; }
    public Vec3 dA() { return deltaMovement; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double dB() { return x; }
    public double dC() { return x; }
    public double dD() { return y; }
    public double dE() { return y; }
    public double dG() { return z; }
    public double dH() { return z; }
    public double dI() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 trackingPosition() { return position(); }
    public Vec3 dt() { return position(); }
    public Vec3 du() { return position(); }
    public Vec3 dv() { return position(); }
    public Vec3 dw() { return position(); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public BlockPos dx() { return blockPosition(); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public ChunkPos dz() { return chunkPosition(); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void b(Vec3 pos) { setPos(pos); }
    public void g(double x, double y, double z) { setPos(x, y, z); }
    public void absMoveTo(double x, double y, double z) { setPos(x, y, z); }
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }
    public boolean randomTeleport(double x, double y, double z, boolean particles) {
        setPos(x, y, z);
        return true;
    }

    public AABB getBoundingBox() { return bb; }
    public AABB cR() { return bb; }
    public AABB cV() { return bb; }
    public void setBoundingBox(AABB bb) { this.bb = bb; }

    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public float cS() { return getEyeHeight(); }
    public float cW() { return getEyeHeight(); }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void setGlowingTag(boolean glowing) { this.glowing = glowing; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public void onAboveBubbleCol(boolean down) { }
    public void onInsideBubbleColumn(boolean down) { }
    public void animateHurt(float yaw) { }
    public boolean isAlive() { return true; }
    public boolean bJ() { return isAlive(); }
    public boolean bL() { return isAlive(); }
    public boolean bO() { return isAlive(); }
    public boolean onGround() { return onGround; }
    public boolean aE() { return onGround; }
    public boolean aH() { return onGround; }
    public boolean aJ() { return onGround; }
    public boolean aK() { return onGround; }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    public Vec3 bx() { return getEyePosition(); }
    public Vec3 bD() { return getEyePosition(); }
    public Vec3 bF() { return getEyePosition(); }
    public Vec3 bI() { return getEyePosition(); }
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean is(Entity other) { return this == other; }
    public double h(double x, double y, double z) { return distanceToSqr(x, y, z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public RandomSource getRandom() { return random; }
    public RandomSource dY() { return random; }
    public RandomSource dZ() { return random; }
    public RandomSource ec() { return random; }

    /** Saves the entity's basic data into the output (the obfuscated callers' name). */
    public void d(net.minecraft.world.level.storage.TagValueOutput output) {
        h(output.buildResult());
    }

    public net.minecraft.nbt.CompoundTag saveWithoutId(net.minecraft.nbt.CompoundTag tag) {
        h(tag);
        return tag;
    }

    /** Saves the entity's basic data into the tag (the obfuscated callers' name). */
    public void h(net.minecraft.nbt.CompoundTag tag) {
        tag.putString("UUID", uuid.toString());
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putBoolean("Invisible", invisible);
        tag.putBoolean("NoGravity", noGravity);
    }

    public void setLevelCallback(EntityInLevelCallback callback) { this.levelCallback = callback; }

    public ChunkMap.TrackedEntity moonrise$getTrackedEntity() { return null; }
}
