/*
 * Bridges Bukkit entities to the server's internal entity classes and to raw packets, so callers
 * can rotate, move, resize, hide and inspect entities and create client-only ones. Most methods
 * cast the Bukkit object to its CraftBukkit counterpart and then read or change the internal
 * entity. Some then rely on normal tracking; others build a packet and send it through
 * ProtocolLibrary, the chunk map broadcast, a player connection or PacketManager's service. A
 * static initializer builds three shared tables once: an all-air equipment list, a reflective
 * arrow item getter and a Bukkit-type-to-category map. The constructor locates the dimensions
 * field and the shared-flags data accessor by type, and both invisibility methods change only bit
 * 5 of that flags byte.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.mojang.datafixers.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachments;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.attribute.CraftAttribute;
import org.bukkit.craftbukkit.entity.CraftArrow;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftEntityType;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftMob;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

/**
 * Instances hold only the two lookups made in the constructor; every other field is static and
 * shared by all instances.
 */
public class EntityBridgeImpl implements EntityBridge {

    static ItemStack airStack;
    /**
     * The same list is passed to every equipment packet that resetPlayerView builds, so its
     * entries are shared across calls.
     */
    static List equipmentList;
    /**
     * Set once in the constructor and written on individual entities by setEntityDimensions.
     */
    Field dimensionsField;
    /**
     * Used by both invisibility methods to read the server's current flags byte and to build the
     * replacement value.
     */
    EntityDataAccessor dataFlagsAccessor;
    static Method pickupItemMethod;
    /**
     * Keyed by Bukkit EntityType, filled in the static initializer and read by getMobCategory.
     */
    static Map categoryMap;

    public EntityBridgeImpl() {
        // Null when no field of this type exists; setEntityDimensions then throws.
        this.dimensionsField = ReflectionUtil.findFieldByType(Entity.class, EntityDimensions.class);
        // The first EntityDataAccessor field on Entity; setPacketInvisibleFlag expects its id to be 0.
        this.dataFlagsAccessor = (EntityDataAccessor) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0);
    }

    /**
     * Stores the yaw on the server entity and, except for armor stands, sends a head rotation
     * packet so nearby clients turn the head too. An unchanged yaw returns early and sends
     * nothing.
     */
    @Override
    public void setEntityYaw(final org.bukkit.entity.Entity entity, final float yaw) {
        final Entity nmsEntity = ((CraftEntity) entity).getHandle();
        final float oldVal = nmsEntity.getYRot();
        if (oldVal == yaw) {
            return;
        }
        nmsEntity.setYRot(yaw);
        if (entity.getType() == org.bukkit.entity.EntityType.ARMOR_STAND) {
            return;
        }
        final PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
        packet.getIntegers().write(0, entity.getEntityId());
        // Degrees are packed into a byte as 256ths of a turn. Yaw 90 gives 64; yaw 270 gives 192,
        // which the cast wraps to -64 in the signed byte.
        packet.getBytes().write(0, (byte) (yaw * 256.0f / 360.0f));
        // Every player that LocationUtils.getNearbyPlayers returns for radius 25 around the entity
        // receives the same packet instance.
        for (final Player player : LocationUtils.getNearbyPlayers(entity.getLocation(), 25)) {
            PacketManager.sendPacket(player, packet);
        }
    }

    @Override
    public float getEntityHeadYaw(final org.bukkit.entity.Entity entity) {
        // Reads head yaw, which setEntityYaw does not write directly.
        return ((CraftEntity) entity).getHandle().getYHeadRot();
    }

    /**
     * Living entities keep a separate body rotation; for any other entity the plain yaw is
     * returned instead.
     */
    @Override
    public float getEntityBodyYaw(final org.bukkit.entity.Entity entity) {
        if (entity instanceof LivingEntity) {
            final LivingEntity livingEntity = (LivingEntity) entity;
            return ((CraftLivingEntity) livingEntity).getHandle().yBodyRot;
        }
        return ((CraftEntity) entity).getHandle().getYRot();
    }

    @Override
    public void setEntityEyeHeight(final org.bukkit.entity.Entity entity, final float height) {
        ((CraftEntity) entity).getHandle().setYBodyRot(height);
    }

    /**
     * Changes the server flag, then pushes the entity's full non-default metadata so that clients
     * get the change at once.
     */
    @Override
    public void setEntityInvisible(final org.bukkit.entity.Entity entity, final boolean invisible) {
        final Entity nmsEntity = ((CraftEntity) entity).getHandle();
        nmsEntity.setInvisible(invisible);
        this.resetEntity(entity);
    }

    @Override
    public void resetEntity(final org.bukkit.entity.Entity entity) {
        final Entity nmsEntity = ((CraftEntity) entity).getHandle();
        ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(nmsEntity.getId(), nmsEntity.getEntityData().getNonDefaultValues());
        ((ServerChunkCache) nmsEntity.level().getChunkSource()).chunkMap.broadcast(nmsEntity, packet);
        PacketManager.getService().attachEntity(nmsEntity, packet);
    }

    /**
     * The cast is unchecked, so a non-living entity throws ClassCastException here.
     */
    @Override
    public void setEntityStep(final org.bukkit.entity.Entity entity, final float step) {
        final LivingEntity livingEntity = (LivingEntity) entity;
        ((CraftLivingEntity) livingEntity).getHandle().getAttribute(Attributes.STEP_HEIGHT).setBaseValue(step);
    }

    /**
     * The box is centred on the entity's X and Z and starts at its feet. At (10, 64, 10) with
     * width 1, height 2 and depth 1 it spans (9.5, 64, 9.5) to (10.5, 66, 10.5). Only the current
     * box is replaced, not the stored dimensions.
     */
    @Override
    public void setEntityBoxSize(final org.bukkit.entity.Entity entity, final double width, final double height, final double depth) {
        final AABB box = new AABB(entity.getLocation().getX() - width / 2.0, entity.getLocation().getY(), entity.getLocation().getZ() - depth / 2.0, entity.getLocation().getX() + width / 2.0, entity.getLocation().getY() + height, entity.getLocation().getZ() + depth / 2.0);
        final CraftEntity craftEntity = (CraftEntity) entity;
        craftEntity.getHandle().setBoundingBox(box);
    }

    /**
     * Parameters arrive as min/max pairs per axis and are reordered into the AABB constructor's
     * (minX, minY, minZ, maxX, maxY, maxZ) order.
     */
    @Override
    public void setEntityBounds(final org.bukkit.entity.Entity entity, final double minX, final double maxX, final double minY, final double maxY, final double minZ, final double maxZ) {
        final AABB box = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        final CraftEntity craftEntity = (CraftEntity) entity;
        craftEntity.getHandle().setBoundingBox(box);
    }

    /**
     * With removeFromLevel, the level callback is replaced by EntityInLevelCallback.NULL before
     * the move, so the level is not notified of later movement or removal. Head yaw is set to the
     * same yaw, so the head and body face one way.
     */
    @Override
    public void teleportEntityFacing(final org.bukkit.entity.Entity entity, final double x, final double y, final double z, final float yaw, final float pitch, final boolean removeFromLevel) {
        final CraftEntity craftEntity = (CraftEntity) entity;
        final Entity nmsEntity = craftEntity.getHandle();
        if (removeFromLevel) {
            nmsEntity.setLevelCallback(EntityInLevelCallback.NULL);
        }
        nmsEntity.absMoveTo(x, y, z, yaw, pitch);
        nmsEntity.setYHeadRot(yaw);
    }

    /**
     * Changes only the position; rotation is left as it was.
     */
    @Override
    public void moveEntity(final org.bukkit.entity.Entity entity, final double x, final double y, final double z) {
        final CraftEntity craftEntity = (CraftEntity) entity;
        craftEntity.getHandle().absMoveTo(x, y, z);
    }

    /**
     * Does the same callback detach as teleportEntityFacing with removeFromLevel, but without
     * moving the entity.
     */
    @Override
    public void detachLevelCallback(final org.bukkit.entity.Entity entity) {
        final CraftEntity craftEntity = (CraftEntity) entity;
        craftEntity.getHandle().setLevelCallback(EntityInLevelCallback.NULL);
    }

    /**
     * Writes the mob's aware field directly; Bukkit treats an unaware mob as one whose AI does not
     * run.
     */
    @Override
    public void setMobAware(final Mob entity, final boolean flag) {
        ((CraftMob) entity).getHandle().aware = flag;
    }

    /**
     * Needs dimensionsField. If the constructor found no such field, every call throws.
     */
    @Override
    public void setEntityDimensions(final org.bukkit.entity.Entity entity, final float width, final float height) {
        if (this.dimensionsField != null) {
            final Entity nmsEntity = ((CraftEntity) entity).getHandle();
            // Width and height are replaced while the eye height is carried over from the entity.
            // The true argument marks the dimensions as fixed, so they do not scale with entity
            // size.
            ReflectionUtil.writeField(this.dimensionsField, nmsEntity, new EntityDimensions(width, height, nmsEntity.getEyeHeight(), EntityAttachments.createDefault(width, height), true));
            // Setting the position to its own value makes the entity rebuild its bounding box from
            // the new dimensions.
            nmsEntity.setPos(nmsEntity.position());
            return;
        }
        throw new RuntimeException("Can't set entity dimensions");
    }

    @Override
    public boolean isMob(final org.bukkit.entity.Entity entity) {
        return entity instanceof CraftMob;
    }

    /**
     * Builds a remove-entities packet for one id and passes it, with the player, to the service's
     * hideItemFrom. The server entity is left untouched.
     */
    @Override
    public void hidePlayerEntity(final Player player, final int entityId) {
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(new int[]{entityId});
        PacketManager.getService().hideItemFrom(player, packet);
    }

    /**
     * Works like hidePlayerEntity but puts all ids in one packet; an empty id array gives a packet
     * that lists no entities.
     */
    @Override
    public void hidePlayerEntities(final Player player, final int... entityIds) {
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(entityIds);
        PacketManager.getService().hideItemFrom(player, packet);
    }

    /**
     * Returns a Bukkit copy of the arrow's pickup item. It returns null when the reflective getter
     * was not found, when the projectile is not a CraftArrow, or when the call fails; a failed
     * call also prints a stack trace.
     */
    @Override
    public org.bukkit.inventory.ItemStack getProjectileItemStack(final Projectile entity) {
        if (EntityBridgeImpl.pickupItemMethod == null) {
            return null;
        }
        if (entity instanceof CraftArrow) {
            final CraftArrow craftArrow = (CraftArrow) entity;
            try {
                final net.minecraft.world.entity.projectile.Arrow arrow = craftArrow.getHandle();
                // pickupItemMethod is the first ItemStack-returning method that ReflectionUtil
                // finds on AbstractArrow, so the result depends on that lookup.
                return CraftItemStack.asBukkitCopy((net.minecraft.world.item.ItemStack) EntityBridgeImpl.pickupItemMethod.invoke(arrow));
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void sendEntityStatus(final org.bukkit.entity.Entity entity, final byte status) {
        // The status byte is broadcast unchanged through the level as an entity event.
        final Entity nmsEntity = ((CraftEntity) entity).getHandle();
        nmsEntity.level().broadcastEntityEvent(nmsEntity, status);
    }

    /**
     * Builds a shulker that is not added to the level here, so it exists only in the packets sent
     * below. The returned id lets callers remove it later, for example with hidePlayerEntities.
     */
    @Override
    public int spawnClientShulker(final Location point) {
        final ServerLevel world = ((CraftWorld) point.getWorld()).getHandle();
        final Shulker entityShulker = new Shulker(EntityType.SHULKER, world);
        entityShulker.setPos(point.getX(), point.getY(), point.getZ());
        entityShulker.setInvisible(true);
        entityShulker.setNoGravity(true);
        entityShulker.setInvulnerable(true);
        entityShulker.setDeltaMovement(Vec3.ZERO);
        entityShulker.setGlowingTag(true);
        // Both the yaw and the trailing head yaw come from getYHeadRot. The 0 is the extra data
        // value, and the velocity is zero.
        final ClientboundAddEntityPacket packet = new ClientboundAddEntityPacket(entityShulker.getId(), entityShulker.getUUID(), entityShulker.trackingPosition().x(), entityShulker.trackingPosition().y(), entityShulker.trackingPosition().z(), entityShulker.getXRot(), entityShulker.getYHeadRot(), entityShulker.getType(), 0, entityShulker.getDeltaMovement(), (double) entityShulker.getYHeadRot());
        // packDirty collects the values changed by the setters above, so the client receives the
        // invisible and glowing bits with the spawn.
        final List metaData = entityShulker.getEntityData().packDirty();
        final ClientboundSetEntityDataPacket metaPacket = new ClientboundSetEntityDataPacket(entityShulker.getId(), metaData);
        // Client-side only shulker, sent to players within 128 blocks
        for (final ServerPlayer sendPlayer : world.players()) {
            // The distance must be strictly below 128 blocks. Players further away, or players who
            // arrive later, never receive the shulker.
            if (sendPlayer.distanceTo(entityShulker) < 128.0f) {
                sendPlayer.connection.send(packet);
                sendPlayer.connection.send(metaPacket);
            }
        }
        return entityShulker.getId();
    }

    /**
     * Lowers the entity's real base max health to 1.0 on the server. It then gives the packet
     * service an attribute update with every syncable attribute, addressed to this player through
     * hideItemFrom.
     */
    @Override
    public void showEntityTo(final Player player, final LivingEntity livingEntity) {
        final CraftLivingEntity craftLivingEntity = (CraftLivingEntity) livingEntity;
        final net.minecraft.world.entity.LivingEntity entity = craftLivingEntity.getHandle();
        entity.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1.0);
        ClientboundUpdateAttributesPacket packet = new ClientboundUpdateAttributesPacket(entity.getId(), entity.getAttributes().getSyncableAttributes());
        PacketManager.getService().hideItemFrom(player, packet);
    }

    /**
     * Meant for an outgoing entity metadata packet event. It rewrites the packet so the receiving
     * player sees the invisibility bit as requested, while the server entity is left unchanged. An
     * entity that cannot be resolved in the player's world is skipped; a resolved entity that is
     * not living fails the cast.
     */
    @Override
    public void setPacketInvisibleFlag(final PacketEvent event, final boolean invisible) {
        final PacketContainer packet = event.getPacket();
        final org.bukkit.entity.Entity entity = packet.getEntityModifier(event.getPlayer().getWorld()).read(0);
        if (entity == null) {
            return;
        }
        final CraftLivingEntity craftLivingEntity = (CraftLivingEntity) entity;
        final net.minecraft.world.entity.LivingEntity livingEntity = craftLivingEntity.getHandle();
        final ClientboundSetEntityDataPacket setEntityDataPacket = (ClientboundSetEntityDataPacket) packet.getHandle();
        List data = setEntityDataPacket.packedItems();
        // An empty metadata packet stays empty rather than gaining a flags entry.
        if (data.isEmpty()) {
            return;
        }
        // Only bit 5 of the shared flags byte (the client's invisibility flag) is changed, set
        // when invisible is true and cleared otherwise. The other bits come from the server's current
        // value, so other flags the client sees stay intact.
        final SynchedEntityData.DataValue invisibleValue = SynchedEntityData.DataValue.create(this.dataFlagsAccessor, setFlag(invisible, ((Byte) livingEntity.getEntityData().get(this.dataFlagsAccessor)).byteValue(), 5));
        // Replace the shared flags entry (id 0) or append it
        for (int i = 0; i < data.size(); ++i) {
            if (((SynchedEntityData.DataValue) data.get(i)).id() == 0) {
                // The packet's list is edited in place when it is mutable. Otherwise a copy is
                // edited, and the event gets a new packet with the same entity id.
                try {
                    data.set(i, invisibleValue);
                } catch (UnsupportedOperationException e) {
                    data = new ArrayList(setEntityDataPacket.packedItems());
                    data.set(i, invisibleValue);
                    event.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(setEntityDataPacket.id(), data)));
                }
                // Only the first entry with id 0 is replaced.
                return;
            }
        }
        // No flags entry was present, so one is appended, with the same fallback for an immutable
        // list.
        try {
            data.add(invisibleValue);
        } catch (UnsupportedOperationException e) {
            data = new ArrayList(setEntityDataPacket.packedItems());
            data.add(invisibleValue);
            event.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(setEntityDataPacket.id(), data)));
        }
    }

    /**
     * Sends a metadata packet that holds only the shared flags byte, with bit 5 set or cleared
     * from the server's current value. The server entity's own flag stays as it is.
     */
    @Override
    public void sendInvisibleFlag(final LivingEntity entity, final boolean invisible) {
        final CraftLivingEntity craftLivingEntity = (CraftLivingEntity) entity;
        final net.minecraft.world.entity.LivingEntity livingEntity = craftLivingEntity.getHandle();
        ClientboundSetEntityDataPacket setEntityDataPacket = new ClientboundSetEntityDataPacket(livingEntity.getId(), List.of(SynchedEntityData.DataValue.create(this.dataFlagsAccessor, setFlag(invisible, ((Byte) livingEntity.getEntityData().get(this.dataFlagsAccessor)).byteValue(), 5))));
        PacketManager.getService().attachEntity(livingEntity, setEntityDataPacket);
    }

    /**
     * Sets or clears one bit. With b = 0x01 and bit 5, enabling gives 0x21, and disabling 0x21
     * gives 0x01 again; the int result is narrowed back to a byte.
     */
    private byte setFlag(boolean enable, byte b, int bit) {
        if (enable) {
            b = (byte) (b | 1 << bit);
        } else {
            b = (byte) (b & ~(1 << bit));
        }
        return b;
    }

    /**
     * Sends the shared all-air equipment list, so the player and everyone tracking them see empty
     * armour and hand slots. The player's real inventory is unchanged.
     */
    @Override
    public void resetPlayerView(final Player player) {
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(player.getEntityId(), EntityBridgeImpl.equipmentList);
        // The packet is registered with PacketManager.setCached as true before it is sent.
        PacketManager.setCached(equipmentPacket, true);
        ((ServerChunkCache) serverPlayer.level().getChunkSource()).chunkMap.broadcast(serverPlayer, equipmentPacket);
        // The chunk map broadcast above reaches players tracking this player but not the player;
        // this direct send covers their own client.
        serverPlayer.connection.send(equipmentPacket);
    }

    /**
     * Reverses resetPlayerView by sending the real item in each slot to trackers and to the
     * player.
     */
    @Override
    public void refreshPlayerView(final Player player) {
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        // Each call builds a fresh list of every EquipmentSlot value, in enum order, from the
        // server player's current items.
        List equipment = new ArrayList();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack item = serverPlayer.getItemBySlot(slot);
            equipment.add(new Pair(slot, item));
        }
        ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(player.getEntityId(), equipment);
        ((ServerChunkCache) serverPlayer.level().getChunkSource()).chunkMap.broadcast(serverPlayer, equipmentPacket);
        serverPlayer.connection.send(equipmentPacket);
    }

    /**
     * Saves the entity's full NBT without its id into a fresh tag and tests it with
     * TileBlockHandler.matchesTag. A non-living entity fails the cast.
     */
    @Override
    public boolean hasEntityTag(final org.bukkit.entity.Entity entity, final NbtValueMatch condition) {
        final CraftLivingEntity craftLivingEntity = (CraftLivingEntity) entity;
        final CompoundTag nbtTag = new CompoundTag();
        craftLivingEntity.getHandle().saveWithoutId(nbtTag);
        return TileBlockHandler.matchesTag(nbtTag, condition);
    }

    /**
     * True only for a mob that has a living target and also has a melee, ranged or crossbow attack
     * goal registered. The goal need not be running at the time.
     */
    @Override
    public boolean isAttackingTarget(final org.bukkit.entity.Entity entity) {
        if (entity instanceof Mob) {
            final Mob mob = (Mob) entity;
            final LivingEntity target = mob.getTarget();
            if (target == null || target.isDead()) {
                return false;
            }
            final CraftMob craftMob = (CraftMob) entity;
            final Set<WrappedGoal> goals = craftMob.getHandle().goalSelector.getAvailableGoals();
            return goals.stream().anyMatch(goal -> {
                final Goal innerGoal = goal.getGoal();
                return innerGoal instanceof MeleeAttackGoal || innerGoal instanceof RangedAttackGoal || innerGoal instanceof RangedCrossbowAttackGoal;
            });
        }
        return false;
    }

    /**
     * The key's full namespaced string is converted to a Bukkit attribute. If the entity has no
     * instance for that attribute, nothing changes.
     */
    @Override
    public void setAttribute(final LivingEntity entity, final NamespacedKey key, final double value) {
        final AttributeInstance instance = entity.getAttribute(CraftAttribute.stringToBukkit(key.toString()));
        if (instance == null) {
            return;
        }
        instance.setBaseValue(value);
    }

    /**
     * Returns where the mob is aiming: its target's eye position when a target exists and is
     * alive, otherwise the point its look control wants to face. The returned location keeps the
     * mob's own yaw and pitch.
     */
    @Override
    public Location getTargetLocation(final LivingEntity entity) {
        if (!(entity instanceof CraftMob)) {
            return null;
        }
        final CraftMob craftMob = (CraftMob) entity;
        final net.minecraft.world.entity.Mob mob = craftMob.getHandle();
        // A wanted point of exactly (0, 0, 0) counts as no aim and gives null, even when a target
        // exists.
        if (mob.getLookControl().getWantedX() == 0.0 && mob.getLookControl().getWantedY() == 0.0 && mob.getLookControl().getWantedZ() == 0.0) {
            return null;
        }
        if (mob.getTarget() == null || !mob.getTarget().isAlive()) {
            return new Location(entity.getWorld(), mob.getLookControl().getWantedX(), mob.getLookControl().getWantedY(), mob.getLookControl().getWantedZ(), entity.getLocation().getYaw(), entity.getLocation().getPitch());
        }
        return new Location(entity.getWorld(), mob.getTarget().getEyePosition().x, mob.getTarget().getEyePosition().y, mob.getTarget().getEyePosition().z, entity.getLocation().getYaw(), entity.getLocation().getPitch());
    }

    /**
     * Returns true when the entity is jumping, or is off the ground and moving down faster than
     * 0.08 per tick. Any value that is not a CraftLivingEntity, including null, gives false.
     */
    @Override
    public boolean isLivingEntityValid(@UnknownNullability final LivingEntity entity) {
        if (!(entity instanceof CraftLivingEntity)) {
            return false;
        }
        final net.minecraft.world.entity.LivingEntity livingEntity = ((CraftLivingEntity) entity).getHandle();
        return livingEntity.jumping || (!livingEntity.onGround() && livingEntity.getDeltaMovement().y < -0.08);
    }

    /**
     * Looks the type up in the table filled by the static initializer; a type missing from it
     * gives null.
     */
    @Override
    public MobCategory getMobCategory(final org.bukkit.entity.EntityType bukkitType) {
        return (MobCategory) EntityBridgeImpl.categoryMap.getOrDefault(bukkitType, null);
    }

    /**
     * Only handles whose class implements NeutralMob are asked about their anger; any other entity
     * gives false.
     */
    @Override
    public boolean isAngryAt(final LivingEntity entity, final LivingEntity target) {
        final CraftLivingEntity craftLivingTarget = (CraftLivingEntity) target;
        final CraftLivingEntity craftLivingEntity = (CraftLivingEntity) entity;
        if (craftLivingEntity.getHandle() instanceof NeutralMob) {
            final NeutralMob neutral = (NeutralMob) craftLivingEntity.getHandle();
            return neutral.isAngryAt(craftLivingTarget.getHandle());
        }
        return false;
    }

    /**
     * Looks the UUID up in the server level. A world that is not a CraftWorld, or an unknown UUID,
     * gives null.
     */
    @Override
    @Nullable
    public org.bukkit.entity.Entity findEntityByUuid(@NotNull final World world, final UUID uuid) {
        if (!(world instanceof CraftWorld)) {
            return null;
        }
        final CraftWorld craftWorld = (CraftWorld) world;
        final Entity nmsEntity = craftWorld.getHandle().getEntity(uuid);
        if (nmsEntity == null) {
            return null;
        }
        return nmsEntity.getBukkitEntity();
    }

    /**
     * Same lookup as findEntityByUuid, but by integer entity id, with the same null cases.
     */
    @Override
    @Nullable
    public org.bukkit.entity.Entity findEntityById(@NotNull final World world, final int id) {
        if (!(world instanceof CraftWorld)) {
            return null;
        }
        final CraftWorld craftWorld = (CraftWorld) world;
        final Entity nmsEntity = craftWorld.getHandle().getEntity(id);
        if (nmsEntity == null) {
            return null;
        }
        return nmsEntity.getBukkitEntity();
    }

    static {
        // Runs once per class load. Each EquipmentSlot is paired with the same air stack to form
        // the list that resetPlayerView sends.
        EntityBridgeImpl.airStack = Items.AIR.getDefaultInstance();
        EntityBridgeImpl.equipmentList = new ArrayList();
        EquipmentSlot[] values;
        for (int length = (values = EquipmentSlot.values()).length, i = 0; i < length; ++i) {
            final EquipmentSlot slot = values[i];
            EntityBridgeImpl.equipmentList.add(new Pair(slot, EntityBridgeImpl.airStack));
        }
        // Picks the first AbstractArrow method whose return type is ItemStack. If none is found,
        // an error is logged and getProjectileItemStack returns null for every arrow.
        EntityBridgeImpl.pickupItemMethod = ReflectionUtil.findMethodByReturnType(AbstractArrow.class, ItemStack.class, 0);
        if (EntityBridgeImpl.pickupItemMethod == null) {
            PluginLogger.error("Failed to find AbstractArrow getPickupItem method.");
        }
        // Maps every registered entity type to the plugin's category. The seven categories listed
        // map by name, and any other category, MISC included, becomes MISC.
        EntityBridgeImpl.categoryMap = new HashMap();
        BuiltInRegistries.ENTITY_TYPE.forEach(nmsType -> {
            final org.bukkit.entity.EntityType bukkitType = CraftEntityType.minecraftToBukkit(nmsType);
            switch (nmsType.getCategory()) {
                case MONSTER: {
                    EntityBridgeImpl.categoryMap.put(bukkitType, MobCategory.MONSTER);
                    break;
                }
                case CREATURE: {
                    EntityBridgeImpl.categoryMap.put(bukkitType, MobCategory.CREATURE);
                    break;
                }
                case AMBIENT: {
                    EntityBridgeImpl.categoryMap.put(bukkitType, MobCategory.AMBIENT);
                    break;
                }
                case AXOLOTLS: {
                    EntityBridgeImpl.categoryMap.put(bukkitType, MobCategory.AXOLOTLS);
                    break;
                }
                case UNDERGROUND_WATER_CREATURE: {
                    EntityBridgeImpl.categoryMap.put(bukkitType, MobCategory.UNDERGROUND_WATER_CREATURE);
                    break;
                }
                case WATER_CREATURE: {
                    EntityBridgeImpl.categoryMap.put(bukkitType, MobCategory.WATER_CREATURE);
                    break;
                }
                case WATER_AMBIENT: {
                    EntityBridgeImpl.categoryMap.put(bukkitType, MobCategory.WATER_AMBIENT);
                    break;
                }
                default: {
                    EntityBridgeImpl.categoryMap.put(bukkitType, MobCategory.MISC);
                    break;
                }
            }
        });
    }
}
