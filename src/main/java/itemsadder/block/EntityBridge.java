/*
 * Declares the entity operations the plugin needs below the Bukkit API: rotation, size and bounds,
 * movement, visibility, client-only entities and packets, attributes, AI state, and lookup by UUID
 * or id. EntityHelper creates one implementation through NmsProvider and forwards its static calls
 * to it. Only animateEntity has a body here, and it builds on the abstract sendEntityStatus and on
 * Bukkit display-entity methods.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketEvent;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public interface EntityBridge {
    void setEntityYaw(Entity entity, float yaw);

    float getEntityHeadYaw(Entity entity);

    float getEntityBodyYaw(Entity entity);

    void setEntityEyeHeight(Entity entity, float height);

    void setEntityInvisible(Entity entity, boolean invisible);

    void resetEntity(Entity entity);

    void setEntityStep(Entity entity, float step);

    @Deprecated
    void setEntityBoxSize(Entity entity, double width, double height, double depth);

    @Deprecated
    void setEntityBounds(Entity entity, double minX, double maxX, double minY, double maxY, double minZ, double maxZ);

    void teleportEntityFacing(Entity entity, double x, double y, double z, float yaw, float pitch, boolean detachFromLevel);

    void moveEntity(Entity entity, double x, double y, double z);

    void detachLevelCallback(Entity entity);

    void setMobAware(Mob mob, boolean aware);

    void setEntityDimensions(Entity entity, float width, float height);

    boolean isMob(Entity entity);

    void hidePlayerEntity(Player player, int entityId);

    void hidePlayerEntities(Player player, int ... entityIds);

    /**
     * Null when the projectile has no item to give. EntityHelper uses this for arrows on servers
     * that are not Paper.
     */
    @Nullable
    ItemStack getProjectileItemStack(Projectile projectile);

    void sendEntityStatus(Entity entity, byte status);

    default void animateEntity(Entity entity) {
        // A pattern switch on the entity's runtime type. A null entity, or any type other than
        // ArmorStand and ItemDisplay, does nothing.
        switch (entity) {
            case ArmorStand armorStand -> {
                // Armor stands are animated by sending entity status 32 through sendEntityStatus,
                // not by changing the entity itself.
                this.sendEntityStatus(armorStand, (byte)32);
                return;
            }
            case ItemDisplay itemDisplay -> {
                itemDisplay.setInterpolationDelay(0);
                // Interpolation lasts 2 ticks with no delay, matching the 2-tick waits below, so
                // each rotation step blends into the next.
                itemDisplay.setInterpolationDuration(2);
                float rotationAngle = (float)Math.toRadians(3.0);
                Transformation trans = itemDisplay.getTransformation();
                // The original rotation is copied before mul, because in JOML mul changes the
                // quaternion in place. The copy lets the last step restore it exactly.
                Quaternionf originalRotation = new Quaternionf(trans.getLeftRotation());
                Quaternionf rotationUp = new Quaternionf().fromAxisAngleRad(new Vector3f(0.0f, 1.0f, 0.0f), rotationAngle);
                Quaternionf rotationDown = new Quaternionf().fromAxisAngleRad(new Vector3f(0.0f, 1.0f, 0.0f), -rotationAngle);
                // The sequence is: turn 3 degrees about the Y axis now, turn back 3 degrees after
                // 2 ticks, then after 2 more ticks set the saved rotation. The last step removes
                // any float error left by the two multiplications.
                trans.getLeftRotation().mul(rotationUp);
                itemDisplay.setTransformation(trans);
                SchedulerUtils.runSyncLater(() -> {
                    trans.getLeftRotation().mul(rotationDown);
                    itemDisplay.setTransformation(trans);
                    SchedulerUtils.runSyncLater(() -> {
                        trans.getLeftRotation().set(originalRotation);
                        itemDisplay.setTransformation(trans);
                    }, 2L);
                }, 2L);
            }
            case null, default -> {
                return;
            }
        }
    }

    int spawnClientShulker(Location location);

    void showEntityTo(Player player, LivingEntity entity);

    void setPacketInvisibleFlag(PacketEvent event, boolean invisible);

    void sendInvisibleFlag(LivingEntity entity, boolean invisible);

    void resetPlayerView(Player player);

    void refreshPlayerView(Player player);

    boolean hasEntityTag(Entity entity, NbtValueMatch condition);

    boolean isAttackingTarget(Entity entity);

    void setAttribute(LivingEntity entity, NamespacedKey key, double value);

    @Nullable
    Location getTargetLocation(LivingEntity entity);

    boolean isLivingEntityValid(@UnknownNullability LivingEntity entity);

    @Nullable
    MobCategory getMobCategory(EntityType type);

    boolean isAngryAt(LivingEntity entity, LivingEntity target);

    @Nullable
    Entity findEntityByUuid(@NotNull World world, UUID uuid);

    @Nullable
    Entity findEntityById(@NotNull World world, int id);
}
