/*
 * Applies plugin-level entity operations, given as Bukkit objects, to the server's internal
 * entities and protocol packets. Each method casts the Bukkit entity, world or player to its
 * CraftBukkit form, takes the internal handle, and reads or changes it directly. Clients see the
 * changes through packets that the code builds and sends by the chunk map broadcast, a player's
 * connection, ProtocolLib, or the PacketManager service. Three members are found by reflection:
 * the arrow pickup-item method and the category map at class load, and the dimensions field and
 * shared-flags accessor for each instance. Every instance shares the static empty-equipment list
 * and the entity-type-to-category map.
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
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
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
import org.bukkit.craftbukkit.v1_20_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R4.attribute.CraftAttribute;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftMob;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R4.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

public class BukkitEntityBridge implements EntityBridge {

    /**
     * Air stack placed in every slot of EMPTY_EQUIPMENT.
     */
    static ItemStack EMPTY_STACK = Items.AIR.getDefaultInstance();
    /**
     * Raw list of Pair(slot, air), one per EquipmentSlot value, filled in the static block below
     * and sent as-is by resetPlayerView.
     */
    static List EMPTY_EQUIPMENT = new ArrayList();

    /**
     * First AbstractArrow method returning ItemStack, or null when none is found;
     * getProjectileItemStack depends on it.
     */
    static Method PICKUP_ITEM_METHOD;

    static {
        for(EquipmentSlot slot : EquipmentSlot.values()){
            EMPTY_EQUIPMENT.add(new Pair(slot, EMPTY_STACK));
        }

        PICKUP_ITEM_METHOD = ReflectionUtil.findMethodByReturnType(AbstractArrow.class, ItemStack.class, 0);

        // A failed lookup is only logged, so the class still loads and getProjectileItemStack
        // returns null for every projectile.
        if(PICKUP_ITEM_METHOD == null) {
            PluginLogger.error("Failed to find AbstractArrow getPickupItem method.");
        }
    }

    /**
     * Resolved once per instance in the initializer below; when it stays null, setEntityDimensions
     * throws instead of writing.
     */
    Field DIMENSIONS_FIELD;

    {
        DIMENSIONS_FIELD = ReflectionUtil.findFieldByType(Entity.class, EntityDimensions.class);
    }

    @Override
    public void setEntityYaw(org.bukkit.entity.Entity entity, float yaw) {
        // An exact float match returns early, so no packets are sent when the yaw is already in
        // place.
        if(((CraftEntity)entity).getHandle().getVisualRotationYInDegrees() == yaw) return;

        ((CraftEntity)entity).getHandle().r(yaw);
        // Armor stands get only the handle update, with no head rotation packet.
        if(entity.getType() != org.bukkit.entity.EntityType.ARMOR_STAND) {
            PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
            packet.getIntegers().write(0, entity.getEntityId());
            // Maps degrees to a 256-step angle byte: yaw 90 gives 64, and yaw 270 gives 192, which
            // the byte cast wraps to -64, the same angle on the wire.
            packet.getBytes().write(0, (byte) (int) (256f * yaw / 360f));
            // Only players that LocationUtils finds within 25 blocks of the entity receive the
            // packet.
            for(Player player : LocationUtils.getNearbyPlayers(entity.getLocation(), 25)) {
                PacketManager.sendPacket(player, packet);
            }
        }
    }

    @Override
    public float getEntityHeadYaw(org.bukkit.entity.Entity entity) {
        return ((CraftEntity)entity).getHandle().cs();
    }

    @Override
    public float getEntityBodyYaw(org.bukkit.entity.Entity entity) {
        // Living entities report their body rotation; others fall back to the visual Y rotation,
        // the same value setEntityYaw compares against.
        if(entity instanceof LivingEntity) {
            return ((CraftLivingEntity)entity).getHandle().yBodyRot;
        } else return ((CraftEntity)entity).getHandle().getVisualRotationYInDegrees();
    }

    /**
     * Writes the argument as the handle's head Y rotation; no eye height is changed and no packet
     * is built here.
     */
    @Override
    public void setEntityEyeHeight(org.bukkit.entity.Entity entity, float yHeadRot) {
        ((CraftEntity)entity).getHandle().setYHeadRot(yHeadRot);
    }

    @Override
    public void setEntityInvisible(org.bukkit.entity.Entity entity, boolean invisible) {
        ((CraftEntity)entity).getHandle().setInvisible(invisible);
        // The flag is changed on the handle first, so the metadata that resetEntity sends already
        // carries it.
        resetEntity(entity);
    }

    @Override
    public void resetEntity(org.bukkit.entity.Entity entity) {
        Entity handle = ((CraftEntity)entity).getHandle();
        // Uses every non-default data value rather than only dirty ones, so receivers get the
        // entity's full current metadata.
        ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(handle.al(), handle.getEntityData().getNonDefaultValues());
        ((ServerChunkCache)handle.level().getChunkSource()).chunkMap.broadcast(handle, packet);
        // The same packet is also handed to the service's attachEntity after the broadcast to
        // tracking players.
        PacketManager.getService().attachEntity(handle, packet);
    }

    /**
     * Sets the base STEP_HEIGHT attribute; the cast requires a living entity.
     */
    @Override
    public void setEntityStep(org.bukkit.entity.Entity entity, float step) {
        ((CraftLivingEntity)entity).getHandle().getAttribute(Attributes.STEP_HEIGHT).setBaseValue(step);
    }

    /**
     * The box is centred on the current X and Z, with its bottom at the current Y; width 1, height
     * 2 and depth 1 at (10, 64, 10) give (9.5, 64, 9.5) to (10.5, 66, 10.5).
     */
    @Override
    public void setEntityBoxSize(org.bukkit.entity.Entity entity, double width, double height, double depth) {
        ((CraftEntity)entity).getHandle().setBoundingBox(new AABB(
                entity.getLocation().getX() - (width / 2),
                entity.getLocation().getY(),
                entity.getLocation().getZ() - (depth / 2),
                entity.getLocation().getX() + (width / 2),
                entity.getLocation().getY() + height,
                entity.getLocation().getZ() + (depth / 2)));
    }

    @Override
    public void setEntityBounds(org.bukkit.entity.Entity entity, double x, double width, double y, double height, double z, double depth) {
        ((CraftEntity)entity).getHandle().setBoundingBox(new AABB(x, y, z, width, height, depth));
    }

    @Override
    public void teleportEntityFacing(org.bukkit.entity.Entity entity, double x, double y, double z, float yaw, float pitch, boolean detachFromLevel) {
        Entity handle = ((CraftEntity)entity).getHandle();
        // When detachFromLevel is true, the level callback is replaced before the move.
        if(detachFromLevel) handle.setLevelCallback(EntityInLevelCallback.NULL);
        // absMoveTo sets the position and body rotation; the head yaw is set separately on the
        // next line so the head faces the same way.
        handle.absMoveTo(x, y, z, yaw, pitch);
        handle.setYHeadRot(yaw);
    }

    @Override
    public void moveEntity(org.bukkit.entity.Entity entity, double x, double y, double z) {
        ((CraftEntity)entity).getHandle().absMoveTo(x,y,z);
    }

    /**
     * Installs the same NULL level callback that teleportEntityFacing uses when detachFromLevel is
     * true.
     */
    @Override
    public void detachLevelCallback(org.bukkit.entity.Entity entity) {
        ((CraftEntity)entity).getHandle().setLevelCallback(EntityInLevelCallback.NULL);
    }

    @Override
    public void setMobAware(Mob entity, boolean aware) {
        ((CraftMob)entity).getHandle().aware = aware;
    }

    @Override
    public void setEntityDimensions(org.bukkit.entity.Entity entity, float width, float height) {
        // Without the reflected field, the method throws rather than silently leaving the size
        // unchanged.
        if(DIMENSIONS_FIELD != null) {
            Entity handle = ((CraftEntity) entity).getHandle();
            // Width and height come from the arguments, and the current eye height is kept. The
            // field is the first one of type EntityDimensions on Entity.
            ReflectionUtil.writeField(DIMENSIONS_FIELD, handle, new EntityDimensions(width, height, handle.getEyeHeight(), EntityAttachments.createDefault(width, height), true));
            handle.b(handle.trackingPosition());
        } else throw new RuntimeException("Can't set entity dimensions");
    }

    @Override
    public boolean isMob(org.bukkit.entity.Entity entity) {
        // True only for CraftMob instances, so other living entities return false.
        return entity instanceof CraftMob;
    }

    @Override
    public void hidePlayerEntity(Player player, int entityId) {
        // One remove packet per call; it goes through the service's hideItemFrom for that player.
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(entityId);
        PacketManager.getService().hideItemFrom(player, packet);
    }

    @Override
    public void hidePlayerEntities(Player player, int ...ids) {
        // All ids travel in a single remove packet; an empty varargs call still builds and passes
        // on a packet with no ids.
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(ids);
        PacketManager.getService().hideItemFrom(player, packet);
    }

    @Override
    public org.bukkit.inventory.ItemStack getProjectileItemStack(Projectile entity) {
        // Returns null when the reflected method is missing, when the projectile is not a
        // CraftArrow, or when the invoke fails, after printing the stack trace.
        if(PICKUP_ITEM_METHOD == null) return null;

        if(entity instanceof CraftArrow) {
            try {
                AbstractArrow arrow = ((CraftArrow) entity).getHandle();
                // The internal stack is converted with asBukkitCopy before it is returned.
                return CraftItemStack.asBukkitCopy((ItemStack) PICKUP_ITEM_METHOD.invoke(arrow));
            } catch(IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void sendEntityStatus(org.bukkit.entity.Entity entity, byte id) {
        Entity handle = ((CraftEntity)entity).getHandle();
        // The status byte goes to the level's entity event broadcast, not directly to any one
        // player.
        handle.level().broadcastEntityEvent(handle, id);
    }

    @Override
    public int spawnClientShulker(Location location) {
        // The shulker is created but never added to the level, so it exists only in the packets
        // built below.
        ServerLevel serverLevel = ((CraftWorld) location.getWorld()).getHandle();
        Shulker entity = new Shulker(EntityType.SHULKER, serverLevel);

        entity.setPos(location.getX(), location.getY(), location.getZ());
        entity.setInvisible(true);
        entity.setNoGravity(true);
        entity.setInvulnerable(true);
        entity.push(Vec3.ZERO);
        entity.setGlowingTag(true);

        ClientboundAddEntityPacket spawnPacket = new ClientboundAddEntityPacket(entity);
        // packDirty runs after the setters above, so the metadata carries the invisible and
        // glowing flags set on this entity.
        List<SynchedEntityData.DataValue<?>> dataValues = entity.getEntityData().packDirty();
        ClientboundSetEntityDataPacket metaPacket = new ClientboundSetEntityDataPacket(entity.al(), dataValues);

        for(ServerPlayer player : serverLevel.players()) {
            // Only players strictly closer than 128 blocks get the spawn and metadata packets;
            // later joiners never see this shulker.
            if(player.distanceTo(entity) < 128) {
                player.connection.send(spawnPacket);
                player.connection.send(metaPacket);
            }
        }

        // Nothing keeps the entity, so the returned id is the caller's only way to refer to it,
        // for example in hidePlayerEntities.
        return entity.al();
    }

    @Override
    public void showEntityTo(Player player, LivingEntity livingEntity) {
        net.minecraft.world.entity.LivingEntity handle = ((CraftLivingEntity)livingEntity).getHandle();

        // Changes the real entity's base max health to 1.0 on the server, not just in the packet.
        handle.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1.0);
        ClientboundUpdateAttributesPacket packet = new ClientboundUpdateAttributesPacket(handle.al(), handle.eW().b());
        // The attribute packet goes only to the given player through the service's hideItemFrom.
        PacketManager.getService().hideItemFrom(player, packet);
    }

    /**
     * Value of the first EntityDataAccessor-typed field on Entity, used below as the key for the
     * flag byte.
     */
    EntityDataAccessor SHARED_FLAGS = (EntityDataAccessor) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0);

    @Override
    public void setPacketInvisibleFlag(PacketEvent event, boolean invisible) {
        PacketContainer packet = event.getPacket();
        // When the packet's entity cannot be resolved in the player's world, the packet is left as
        // it is.
        org.bukkit.entity.Entity entity = packet.getEntityModifier(event.getPlayer().getWorld()).read(0);
        if (entity == null) return;

        // The cast assumes the metadata belongs to a living entity.
        net.minecraft.world.entity.LivingEntity handle = ((CraftLivingEntity) entity).getHandle();

        ClientboundSetEntityDataPacket wrapper = (ClientboundSetEntityDataPacket) packet.getHandle();
        List<SynchedEntityData.DataValue<?>> packedItems = wrapper.packedItems();

        // Empty metadata packets are left untouched, so no flag value is added to them.
        if (packedItems.isEmpty()) return;

        // Starts from the server's current flag byte and changes only bit 5, so the other flags in
        // the byte are kept.
        SynchedEntityData.DataValue dataValue = SynchedEntityData.DataValue.create(SHARED_FLAGS, withFlagBit(invisible, (Byte) handle.getEntityData().get(SHARED_FLAGS), 5));

        for (int i = 0; i < packedItems.size(); i++) {
            // The first entry with id 0 is replaced in place; when the list is immutable, a copy
            // with the change becomes the event's new packet.
            if (packedItems.get(i).id() == 0) {
                try {
                    packedItems.set(i, dataValue);
                } catch (UnsupportedOperationException ignored) {
                    List<SynchedEntityData.DataValue<?>> copy = new ArrayList<>(wrapper.packedItems());
                    copy.set(i, dataValue);
                    event.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(wrapper.id(), copy)));
                }
                return;
            }
        }

        // With no id 0 entry, the flag value is appended, again falling back to a copied list and
        // a new packet.
        try {
            packedItems.add(dataValue);
        } catch (UnsupportedOperationException ignored) {
            List<SynchedEntityData.DataValue<?>> copy = new ArrayList<>(wrapper.packedItems());
            copy.add(dataValue);
            event.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(wrapper.id(), copy)));
        }
    }

    @Override
    public void sendInvisibleFlag(LivingEntity entity, boolean invisible) {
        net.minecraft.world.entity.LivingEntity handle = ((CraftLivingEntity) entity).getHandle();
        // A metadata packet holding only the flag byte is passed to attachEntity and not broadcast
        // here.
        ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(handle.al(), List.of(SynchedEntityData.DataValue.create(SHARED_FLAGS, withFlagBit(invisible, (Byte) handle.getEntityData().get(SHARED_FLAGS), 5))));
        PacketManager.getService().attachEntity(handle, packet);
    }

    /**
     * Sets or clears one bit and leaves the rest: flags 0x01 with bit 5 set gives 0x21, and
     * clearing bit 5 of 0x21 gives 0x01.
     */
    private byte withFlagBit(boolean set, byte flags, int bit) {
        if (set) {
            return (byte) (flags | (1 << bit));
        }
        return (byte) (flags & ~(1 << bit));
    }

    @Override
    public void resetPlayerView(Player player) {
        ServerPlayer handle = ((CraftPlayer)player).getHandle();
        // Sends the shared empty list, so every slot looks like air to receivers while the server
        // inventory is unchanged.
        ClientboundSetEquipmentPacket equipPacket = new ClientboundSetEquipmentPacket(player.getEntityId(), EMPTY_EQUIPMENT);
        PacketManager.setCached(equipPacket, true);
        ((ServerChunkCache)handle.level().getChunkSource()).chunkMap.broadcast(handle, equipPacket);
        // The broadcast reaches players tracking this one; the direct send covers the player's own
        // client.
        handle.connection.send(equipPacket);
    }

    @Override
    public void refreshPlayerView(Player player) {
        ServerPlayer handle = ((CraftPlayer) player).getHandle();
        // Rebuilt from the current slot contents, which undoes the empty view sent by
        // resetPlayerView; this packet is not marked cached.
        List slots = new ArrayList();
        for(EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack itemStack = handle.getItemBySlot(slot);
            slots.add(new Pair(slot, itemStack));
        }
        ClientboundSetEquipmentPacket equipPacket = new ClientboundSetEquipmentPacket(player.getEntityId(), slots);
        ((ServerChunkCache)handle.level().getChunkSource()).chunkMap.broadcast(handle, equipPacket);
        handle.connection.send(equipPacket);
    }

    @Override
    public boolean hasEntityTag(org.bukkit.entity.Entity entity, NbtValueMatch expectation) {
        net.minecraft.world.entity.LivingEntity handle = ((CraftLivingEntity) entity).getHandle();
        CompoundTag tag = new CompoundTag();
        // Saves the entity into a fresh tag without its id and matches that snapshot; the cast
        // requires a living entity.
        handle.saveWithoutId(tag);
        return CraftBlockBackend.matchesNbtValue(tag, expectation);
    }

    @Override
    public boolean isAttackingTarget(org.bukkit.entity.Entity entity) {
        // False for non-mobs, mobs without a target, and mobs whose target is dead.
        if(!(entity instanceof Mob mob)) return false;

        LivingEntity target = mob.getTarget();
        if(target == null || target.isDead()) return false;

        // Checks only that a melee, ranged or crossbow attack goal is among the available goals,
        // not that one is running.
        return ((CraftMob) entity).getHandle().bS.getAvailableGoals().stream().anyMatch(g ->
                g.getGoal() instanceof MeleeAttackGoal ||
                g.getGoal() instanceof RangedAttackGoal ||
                g.getGoal() instanceof RangedCrossbowAttackGoal
        );
    }

    @Override
    public void setAttribute(LivingEntity entity, NamespacedKey key, double value) {
        // The key's string form selects the Bukkit attribute; an entity without that attribute is
        // left unchanged.
        AttributeInstance attribute = entity.getAttribute(CraftAttribute.stringToBukkit(key.toString()));
        if (attribute == null) return;
        attribute.setBaseValue(value);
    }

    @Override
    public Location getTargetLocation(LivingEntity entity) {
        if(!(entity instanceof CraftMob)) return null;

        net.minecraft.world.entity.Mob handle = (net.minecraft.world.entity.Mob) ((CraftMob) entity).getHandle();
        // A wanted position of exactly (0, 0, 0) counts as no destination and returns null, even
        // when a target exists.
        if(handle.G().getWantedX() == 0 && handle.G().getWantedY() == 0 && handle.G().getWantedZ() == 0) return null;

        // A live target's position takes priority over the wanted position; yaw and pitch always
        // come from the entity itself.
        if(handle.getTarget() != null && handle.getTarget().isAlive()) return new Location(entity.getWorld(), handle.getTarget().bx().x, handle.getTarget().bx().y, handle.getTarget().bx().z, entity.getLocation().getYaw(), entity.getLocation().getPitch());

        return new Location(entity.getWorld(), handle.G().getWantedX(), handle.G().getWantedY(), handle.G().getWantedZ(), entity.getLocation().getYaw(), entity.getLocation().getPitch());
    }

    @Override
    public boolean isLivingEntityValid(@UnknownNullability LivingEntity entity) {
        if(!(entity instanceof CraftLivingEntity)) return false;

        net.minecraft.world.entity.LivingEntity handle = ((CraftLivingEntity)entity).getHandle();
        // True when jumping, or when aE() is false and ds().y is below -0.08; a y of -0.1 passes,
        // while -0.08 does not.
        return handle.jumping || (!handle.aE() && handle.ds().y < -0.08);
    }

    /**
     * Maps each Bukkit entity type to the plugin's MobCategory, built once from the entity type
     * registry at class load.
     */
    static Map CATEGORY_BY_TYPE;
    static {
        CATEGORY_BY_TYPE = new HashMap();
        BuiltInRegistries.ENTITY_TYPE.forEach((type) -> {
            org.bukkit.entity.EntityType entityType = CraftEntityType.minecraftToBukkit(type);
            // Categories without their own case, MISC included, map to MobCategory.MISC.
            switch (type.getCategory()) {
                case MONSTER -> CATEGORY_BY_TYPE.put(entityType, MobCategory.MONSTER);
                case CREATURE -> CATEGORY_BY_TYPE.put(entityType, MobCategory.CREATURE);
                case AMBIENT -> CATEGORY_BY_TYPE.put(entityType, MobCategory.AMBIENT);
                case AXOLOTLS -> CATEGORY_BY_TYPE.put(entityType, MobCategory.AXOLOTLS);
                case UNDERGROUND_WATER_CREATURE -> CATEGORY_BY_TYPE.put(entityType, MobCategory.UNDERGROUND_WATER_CREATURE);
                case WATER_CREATURE -> CATEGORY_BY_TYPE.put(entityType, MobCategory.WATER_CREATURE);
                case WATER_AMBIENT -> CATEGORY_BY_TYPE.put(entityType, MobCategory.WATER_AMBIENT);
                default -> CATEGORY_BY_TYPE.put(entityType, MobCategory.MISC);
            }
        });
    }

    @Override
    public MobCategory getMobCategory(org.bukkit.entity.EntityType type) {
        // Types absent from the map return null.
        return (MobCategory) CATEGORY_BY_TYPE.getOrDefault(type, null);
    }

    @Override
    public boolean isAngryAt(LivingEntity focus, LivingEntity target) {
        net.minecraft.world.entity.LivingEntity mcEntity = ((CraftLivingEntity) focus).getHandle();
        // Only NeutralMob focuses can be angry; any other entity gives false, and the target must
        // be a CraftLivingEntity.
        if(mcEntity instanceof NeutralMob mob) {
            return mob.isAngryAt(((CraftLivingEntity) target).getHandle());
        } else {
            return false;
        }
    }

    @Override
    @Nullable
    public org.bukkit.entity.Entity findEntityByUuid(@NotNull World world, UUID uuid) {
        // Worlds that are not CraftWorld, and unknown UUIDs, give null.
        if (world instanceof CraftWorld craftWorld) {
            Entity entity = craftWorld.getHandle().getEntity(uuid);
            if (entity == null) {
                return null;
            }
            return entity.getBukkitEntity();
        }
        return null;
    }
    
    @Override
    @Nullable
    public org.bukkit.entity.Entity findEntityById(@NotNull World world, int id) {
        // Same lookup by numeric entity id; a non-CraftWorld world or an unknown id gives null.
        if (world instanceof CraftWorld craftWorld) {
            final Entity entity = craftWorld.getHandle().getEntity(id);
            if (entity == null) {
                return null;
            }
            return entity.getBukkitEntity();
        }
        return null;
    }

}
