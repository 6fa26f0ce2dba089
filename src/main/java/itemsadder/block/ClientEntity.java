/*
 * Client-side-only entity base that keeps a cloned, rotation-zeroed location plus root and head
 * position snapshots, while concrete subclasses picked reflectively by create do all packet
 * sending. Movement calls (moveTo, moveByOffset, setPosition, updateYaw) update the snapshots and
 * location only when the change passes an epsilon or the angle byte changes, then raise dirty
 * flags. smoothMovement blends the current snapshots into smoothed copies using the shared static
 * smoothing factors. Glow, color and enchant setters either push a glow update or empty the spawn
 * and metadata caches. Subclasses must assign the snapshot fields before any position, getter or
 * smoothing call, since this class reads them without ever creating rootPos or headPos.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import com.comphenix.protocol.events.PacketContainer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.Nullable;

public abstract class ClientEntity {
    public static final double STAND_HEIGHT = 1.975D;
    public static final double SNEAK_HEIGHT = 0.562D;
    public static final double LEG_OFFSET = 0.4375D;
    @Deprecated
    public static final double ARMOR_OFFSET = 1.5375D;
    public static final double PLAYER_HEIGHT = 1.8D;
    public static final double HALF_PLAYER_HEIGHT = 0.9D;
    public static final double SEAT_HEIGHT = 1.2D;
    public static final double SWIM_HEIGHT = 1.413D;
    /**
     * Public and mutable statics, so changing either factor affects every instance's next
     * smoothMovement; smoothVector divides by them, so a zero factor would produce Infinity or NaN
     * coordinates.
     */
    public static float POSITION_SMOOTHING = 0.68F;
    public static float ROTATION_SMOOTHING = 3.0F;
    /**
     * Raw maps not written in this class; clearCaches, setColor and setEnchanted always empty both
     * together.
     */
    protected final HashMap spawnedCache = new HashMap();
    protected final HashMap metadataCache = new HashMap();
    public boolean glowing;
    protected PositionSnapshot smoothedHeadPos;
    protected PositionSnapshot smoothedBodyPos;
    protected PositionSnapshot smoothedHeadRot;
    protected PositionSnapshot smoothedBodyRot;
    protected PositionSnapshot headPos;
    protected PositionSnapshot rootPos;
    public int ticksAlive;
    public int entityId;
    public Location location;
    /**
     * All three flags start true, the same state markAllDirty restores, and movement methods set
     * them again only on a real change.
     */
    protected boolean positionDirty = true;
    protected boolean rotationDirty = true;
    protected boolean stateDirty = true;
    public boolean hidden = false;
    @Nullable
    protected String playerSkin;
    protected final boolean armorStand;
    protected boolean enchanted = false;
    /**
     * Packed as 0xFFFFFF, every 8-bit channel at its maximum.
     */
    protected int color = 16777215;
    static Constructor clientEntityConstructor;
    public EquipmentSlot equipmentSlot;
    protected double headOffset;

    /**
     * Throws if no matching subclass constructor exists, but returns null when invoking that
     * constructor fails, so callers must handle both outcomes; equipmentSlot is assigned after
     * construction so it holds the argument whatever the subclass constructor did.
     */
    public static ClientEntity create( Location location, EquipmentSlot equipmentSlot, boolean isArmorStand, boolean noClip, boolean hidden) {
        // The concrete, version-specific implementation is looked up reflectively once and cached
        if (clientEntityConstructor == null) {
            clientEntityConstructor = NmsProvider.findConstructorFor(ClientEntity.class, false, Location.class, EquipmentSlot.class,
                    boolean.class, boolean.class, boolean.class);
            if (clientEntityConstructor == null) {
                throw new RuntimeException("Failed to get constructor for the client entity.");
            }
        }

        try {
            ClientEntity instance = (ClientEntity) clientEntityConstructor.newInstance(location, equipmentSlot, isArmorStand, noClip, hidden);
            instance.equipmentSlot = equipmentSlot;
            return instance;
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            PluginLogger.error("Error getting constructor for ClientEntity", e);
            return null;
        }
    }

    /**
     * The location is cloned so later setX, setY or setYaw calls never change the caller's object;
     * pitch and yaw start at 0, the value updateYaw first compares against.
     */
    protected ClientEntity( Location location,  boolean armorStand) {
        this.armorStand = armorStand;
        this.location = location.clone();
        this.location.setPitch(0);
        this.location.setYaw(0);
    }

    /**
     * The type check guards the SkullMeta cast; a null skin would fail at length() before either
     * branch.
     */
    protected static org.bukkit.inventory.ItemStack createPlayerHead( String skin) {
        org.bukkit.inventory.ItemStack head = new org.bukkit.inventory.ItemStack(Material.PLAYER_HEAD);
        if (head.getType() == Material.PLAYER_HEAD) {
            // Longer than a player name: treated as a texture value instead of an owner name
            if (skin.length() > 16) {
                ItemAdapterHolder.getAdapter().setSkullTexture(head, skin);
            } else {
                SkullMeta headMeta = (SkullMeta) head.getItemMeta();
                headMeta.setOwningPlayer(Bukkit.getOfflinePlayer(skin));
                head.setItemMeta(headMeta);
            }
        }
        return head;
    }

    public void clearCaches() {
        this.spawnedCache.clear();
        this.metadataCache.clear();
    }

    /**
     * Each call returns a fresh array, so callers may modify it; getHeadTopPosition relies on this
     * to add its offset without touching headPos.
     */
    public double[] getRootPosition() {
        return new double[]{this.rootPos.x, this.rootPos.y, this.rootPos.z};
    }

    public double[] getHeadPosition() {
        return new double[]{this.headPos.x, this.headPos.y, this.headPos.z};
    }

    /**
     * Uses a fixed 1.9 above the stored y rather than headPos, e.g. y 64 gives an eye at 65.9; the
     * new Location has yaw and pitch 0.
     */
    public Location getEyeLocation() {
        return new Location(this.location.getWorld(), this.location.getX(), this.location.getY() + 1.9D, this.location.getZ());
    }

    /**
     * Returns the live internal object, so a caller changing it moves this entity's stored
     * location without raising any dirty flag.
     */
    public Location getLocation() {
        return this.location;
    }

    public double[] getHeadTopPosition() {
        double[] pos = this.getHeadPosition();
        // Same 1.5375 as the deprecated ARMOR_OFFSET, written as a literal; e.g. a head y of 70.0
        // gives 71.5375.
        pos[1] += 1.5375D;
        return pos;
    }

    public abstract void applyRotation(float yaw, float pitch, float headYaw);

    /**
     * Compares quantized angle bytes, not raw floats: from yaw 10 (byte 7) a call with 11 also
     * gives byte 7 and returns false, leaving the stored yaw at 10; with 12 (byte 8) it stores 12
     * and sets rotationDirty.
     */
    public boolean updateYaw(float yaw) {
        byte newAngle = angleToByte(yaw);
        byte oldAngle = angleToByte(this.location.getYaw());
        if (newAngle == oldAngle) {
            return false;
        } else {
            this.location.setYaw(yaw);
            this.rotationDirty = true;
            return true;
        }
    }

    public void moveByOffset(double x, double y, double z,  ImmutableVec3F offset) {
        this.moveTo(x + offset.x, y + offset.y, z + offset.z);
    }

    /**
     * Shared tolerances: positions within 0.001 blocks and angles within 0.00001 count as
     * unchanged.
     */
    static double POSITION_EPSILON = 0.001D;
    static float ROTATION_EPSILON = 1.0E-5F;

    public static boolean isNear(double a, double b) {
        return MathUtils.absD(b - a) <= POSITION_EPSILON;
    }

    public static boolean isNearAngle(float a, float b) {
        return MathUtils.absF(b - a) <= ROTATION_EPSILON;
    }

    public void moveTo(double x, double y, double z) {
        this.setPosition(x, y, z, false);
    }

    /**
     * Unless forced, a move under 0.001 on every axis is ignored, so tiny drifts raise no dirty
     * flag; the head sits headOffset plus 0.12 above the root, e.g. root y 64 with headOffset 1.5
     * gives head y 65.62, and location moves in step but keeps its yaw and pitch.
     */
    public void setPosition(double x, double y, double z, boolean force) {
        if (force || !isNear(x, this.rootPos.x) || !isNear(y, this.rootPos.y) || !isNear(z, this.rootPos.z)) {
            this.rootPos.set(x, y, z);
            this.headPos.set(x, y + this.headOffset + 0.12, z);
            this.location.setX(x);
            this.location.setY(y);
            this.location.setZ(z);
            this.positionDirty = true;
        }
    }

    public void spawnFor( List viewers, int id) {
        this.sendSpawnPackets(viewers, id);
    }

    public void destroyFor( List viewers, int id) {
        this.sendDestroyPackets(viewers, id);
    }

    public abstract void sendUpdate( List players);

    public abstract void addViewer( PlayerViewer viewer);

    public abstract void removeViewer( PlayerViewer viewer);

    public abstract void sendDestroyPackets(List viewers, int entityIndex);

    public abstract void sendDestroyTo( PlayerViewer viewer, int entityIndex);

    public abstract void sendSpawnPackets(List viewers, int entityIndex);

    public abstract void sendEquipment( @Nullable Player player, List viewers,  ItemStack item);

    public abstract void sendTeleport( List players);

    public abstract void sendPose(boolean smoothed,  @Nullable LivingEntity entity, List viewers);

    /**
     * Snapshots are copied from rootPos and headPos so the live positions are never modified;
     * smoothVector moves each copy relative to the previous smoothed value, which the result then
     * replaces. The rotation snapshots are fed the same root and head positions, only with
     * ROTATION_SMOOTHING, and every smoothed field must be non-null before the first call.
     */
    public void smoothMovement() {
        PositionSnapshot headCurrent = this.rootPos.copy();
        PositionSnapshot bodyCurrent = this.headPos.copy();
        smoothVector(headCurrent, this.smoothedHeadPos, POSITION_SMOOTHING);
        smoothVector(bodyCurrent, this.smoothedBodyPos, POSITION_SMOOTHING);
        this.smoothedHeadPos = headCurrent.copy();
        this.smoothedBodyPos = bodyCurrent.copy();
        headCurrent = this.rootPos.copy();
        bodyCurrent = this.headPos.copy();
        smoothVector(headCurrent, this.smoothedHeadRot, ROTATION_SMOOTHING);
        smoothVector(bodyCurrent, this.smoothedBodyRot, ROTATION_SMOOTHING);
        this.smoothedHeadRot = headCurrent.copy();
        this.smoothedBodyRot = bodyCurrent.copy();
    }

    public abstract void sendGlowUpdate( List players);

    public abstract void sendInitialState( Player player);

    public abstract void sendMessage( Player player,  Object message);

    // Degrees to the protocol's 1/256-turn angle byte
    public static byte angleToByte(float angle) {
        // The int cast truncates toward zero and the byte cast wraps: 90 gives 64, 270 gives 192
        // stored as -64, 360 gives 256 which wraps to 0, and -1 gives -0.71 truncated to 0.
        return (byte)((int)(angle * 256.0F / 360.0F));
    }

    public void sendPacket( Player player,  EquipmentPacketBase packet) {
        packet.send(player);
    }

    public void sendProtocolPacket( Player player,  PacketContainer packet) {
        PacketManager.sendPacketSafe(player, packet, false);
    }

    /**
     * One builder is reused for every viewer and carries exactly one passenger id; elements of the
     * raw list are cast to PlayerViewer, and viewers whose isVisible is false receive nothing.
     */
    public void sendPassengers( List viewers,  LivingEntity passenger) {
         MountPacketBuilder builder = new MountPacketBuilder();
        builder.setEntityId(this.entityId);
        builder.setPassengers(new int[]{passenger.getEntityId()});
        for(int i = 0, viewerCount = viewers.size(); i < viewerCount; ++i) {
             PlayerViewer viewer = (PlayerViewer)viewers.get(i);
            if (viewer.isVisible()) {
                this.sendPacket(viewer.player, builder);
            }
        }

    }

    /**
     * Only a real change calls sendGlowUpdate, so repeating the current value sends no packets.
     */
    public void setGlowing( List viewers, boolean enable) {
        if (enable != this.glowing) {
            this.glowing = enable;
            this.sendGlowUpdate(viewers);
        }
    }

    public void setPlayerSkin(@Nullable String skin) {
        this.playerSkin = skin;
    }

    public void markAllDirty() {
        this.stateDirty = true;
        this.positionDirty = true;
        this.rotationDirty = true;
    }

    /**
     * Both caches are emptied even when the new color equals the old one.
     */
    public void setColor(int color) {
        this.color = color;
        this.clearCaches();
    }

    public int getColor() {
        return this.color;
    }

    public boolean getEnchanted() {
        return this.enchanted;
    }

    /**
     * As with setColor, the caches are emptied even when the value is unchanged.
     */
    public void setEnchanted(boolean enchanted) {
        this.enchanted = enchanted;
        this.clearCaches();
    }

    /**
     * Writes the result into current and leaves target untouched: the gap from target is divided
     * by smoothing, e.g. target x 0, current x 3 and smoothing 3 give x 1.
     */
    public static void smoothVector( PositionSnapshot current,  PositionSnapshot target, float smoothing) {
        current.x = target.x + (current.x - target.x) / smoothing;
        current.y = target.y + (current.y - target.y) / smoothing;
        current.z = target.z + (current.z - target.z) / smoothing;
    }
}
