/*
 * Bridges Bukkit entities to the server's own entity classes. Each method casts the Bukkit wrapper
 * to its Craft type, takes the handle, and then either changes state on it or builds clientbound
 * packets. Packets leave by three routes: ProtocolLibrary containers through
 * PacketManager.sendPacket to players within a radius, the chunk map's broadcast to players
 * tracking the entity, or the service from PacketManager.getService(). The static block builds the
 * shared state once per class load: an equipment list of empty stacks, a reflected pickup-item
 * method and a category map keyed by Bukkit entity type. Each instance finds the dimensions field
 * and the flags data accessor by reflection.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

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
import net.minecraft.util.ProblemReporter;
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
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.attribute.CraftAttribute;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;
import org.slf4j.Logger;

public class EntityBridge2 implements EntityBridge {
    /**
     * Empty stack shared by every pair in equipmentList; it is set once in the static block.
     */
    static ItemStack airStack;
    /**
     * One pair per EquipmentSlot value, each holding airStack. It is built once in the static
     * block and sent as-is by resetPlayerView.
     */
    static List<Pair<EquipmentSlot, ItemStack>> equipmentList;
    /**
     * Found by ReflectionUtil.findFieldByType on Entity; when it is null, setEntityDimensions
     * throws on every call.
     */
    Field entityDimensionsField;
    /**
     * The first AbstractArrow method returning ItemStack (index 0). While it is null,
     * getProjectileItemStack returns null for every projectile.
     */
    static Method getPickupItemMethod;
    /**
     * Filled from the built-in entity type registry in the static block; a type with no entry
     * gives null from getMobCategory.
     */
    static Map<org.bukkit.entity.EntityType, MobCategory> categoryByType;

    public EntityBridge2() {
        this.entityDimensionsField = ReflectionUtil.findFieldByType(Entity.class, EntityDimensions.class);
    }

    @Override
    public void setEntityYaw(org.bukkit.entity.Entity entity, float yaw) {
        // Returns before any change or packet when the value read back already equals yaw, so
        // repeated calls with the same yaw do nothing.
        if (((CraftEntity)entity).getHandle().dP() == yaw) {
            return;
        }
        ((CraftEntity)entity).getHandle().v(yaw);
        // Armor stands get only the change on the handle, with no head rotation packet.
        if (entity.getType() != org.bukkit.entity.EntityType.ARMOR_STAND) {
            PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
            packet.getIntegers().write(0, entity.getEntityId());
            // Packs degrees into a byte with 256 steps per turn: 90 gives 90 * 256 / 360 = 64, and
            // 270 gives 192, which the byte cast stores as -64. A yaw of -90 also gives -64, so
            // both send the same angle.
            packet.getBytes().write(0, (byte)(int)(yaw * 256.0f / 360.0f));
            // Only players found within radius 25 of the entity's location get the packet, and the
            // same container is sent to each of them.
            for (Player player : LocationUtils.getNearbyPlayers(entity.getLocation(), 25)) {
                PacketManager.sendPacket(player, packet);
            }
        }
    }

    @Override
    public float getEntityHeadYaw(org.bukkit.entity.Entity entity) {
        return ((CraftEntity)entity).getHandle().cE();
    }

    @Override
    public float getEntityBodyYaw(org.bukkit.entity.Entity entity) {
        // Living entities read a field of the living handle; any other entity falls back to the
        // same value that setEntityYaw compares its input with.
        if (entity instanceof LivingEntity) {
            return ((CraftLivingEntity)entity).getHandle().br;
        }
        return ((CraftEntity)entity).getHandle().dP();
    }

    @Override
    public void setEntityEyeHeight(org.bukkit.entity.Entity entity, float height) {
        ((CraftEntity)entity).getHandle().s(height);
    }

    @Override
    public void setEntityInvisible(org.bukkit.entity.Entity entity, boolean invisible) {
        ((CraftEntity)entity).getHandle().onAboveBubbleCol(invisible);
        // After the call on the handle, resetEntity resends the entity's data so that viewers
        // receive the changed state.
        resetEntity(entity);
    }

    @Override
    public void resetEntity(org.bukkit.entity.Entity entity) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // getNonDefaultValues packs every synched value that differs from its default, not only
        // the dirty ones, so the packet carries the entity's full current state.
        ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(nmsEntity.ar(), nmsEntity.au().getNonDefaultValues());
        ((ServerChunkCache)nmsEntity.ai().T()).chunkMap.broadcast(nmsEntity, packet);
        // Besides the chunk map broadcast to tracking players just above, the same packet is
        // handed to the packet service together with the entity.
        PacketManager.getService().attachEntity(nmsEntity, packet);
    }

    @Override
    public void setEntityStep(org.bukkit.entity.Entity entity, float step) {
        ((CraftLivingEntity)entity).getHandle().h(Attributes.STEP_HEIGHT).setBaseValue(step);
    }

    /**
     * Builds a box centred on the entity's X and Z and rising from its feet. At (10, 64, 10) with
     * width 2 and length 4, the box runs from (9, 64, 8) to (11, 64 + height, 12).
     */
    @Override
    public void setEntityBoxSize(org.bukkit.entity.Entity entity, double width, double height, double length) {
        ((CraftEntity)entity).getHandle().setBoundingBox(new AABB(entity.getLocation().getX() - width / 2.0, entity.getLocation().getY(), entity.getLocation().getZ() - length / 2.0, entity.getLocation().getX() + width / 2.0, entity.getLocation().getY() + height, entity.getLocation().getZ() + length / 2.0));
    }

    /**
     * The parameters come in as min/max pairs per axis and are reordered into the AABB order of
     * (minX, minY, minZ, maxX, maxY, maxZ).
     */
    @Override
    public void setEntityBounds(org.bukkit.entity.Entity entity, double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
        ((CraftEntity)entity).getHandle().setBoundingBox(new AABB(minX, minY, minZ, maxX, maxY, maxZ));

    }

    @Override
    public void teleportEntityFacing(org.bukkit.entity.Entity entity, double x, double y, double z, float yaw, float pitch,boolean removeTarget) {
        Entity nmsEntity = ((CraftEntity)entity).getHandle();
        // With removeTarget set, EntityInLevelCallback.NULL replaces the level callback before the
        // move; detachLevelCallback does the same swap without moving.
        if (removeTarget) {
            nmsEntity.setLevelCallback(EntityInLevelCallback.NULL);
        }
        // absMoveTo sets the position and rotation together, and the next call passes yaw to the
        // handle once more.
        nmsEntity.absMoveTo(x, y, z, yaw, pitch);
        nmsEntity.r(yaw);
    }

    @Override
    public void moveEntity(org.bukkit.entity.Entity entity, double x, double y, double z) {
        ((CraftEntity)entity).getHandle().g(x, y, z);
    }

    @Override
    public void detachLevelCallback(org.bukkit.entity.Entity entity) {
        ((CraftEntity)entity).getHandle().setLevelCallback(EntityInLevelCallback.NULL);
    }

    @Override
    public void setMobAware(Mob mob, boolean aware) {
        ((CraftMob)mob).getHandle().aware = aware;
    }

    @Override
    public void setEntityDimensions(org.bukkit.entity.Entity entity, float width, float height) {
        // Needs the reflected field. The new dimensions take width and height from the caller,
        // take the third argument from the handle, get default attachments for the new size and
        // pass true as the last flag.
        if (this.entityDimensionsField != null) {
            Entity nmsEntity = ((CraftEntity)entity).getHandle();
            ReflectionUtil.writeField(this.entityDimensionsField, nmsEntity, new EntityDimensions(width, height, nmsEntity.cW(), EntityAttachments.createDefault(width, height), true));
            nmsEntity.b(nmsEntity.dv());
        } else {
            // Thrown when the constructor found no EntityDimensions field, so every call fails the
            // same way.
            throw new RuntimeException("Can't set entity dimensions");
        }
    }

    @Override
    public boolean isMob(org.bukkit.entity.Entity entity) {
        // Checks the Craft wrapper type, so only entities backed by a server Mob count.
        return entity instanceof CraftMob;
    }

    @Override
    public void hidePlayerEntity(Player player, int entityId) {
        // A remove-entities packet for a single id, handed to the packet service with the player;
        // hidePlayerEntities takes the same path for several ids.
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(new int[] { entityId });
        PacketManager.getService().hideItemFrom(player, packet);
    }

    @Override
    public void hidePlayerEntities(Player player, int... entityId) {
        // The varargs array goes straight into the packet; with no ids, the packet lists none.
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(entityId);
        PacketManager.getService().hideItemFrom(player, packet);
    }

    @Override
    public org.bukkit.inventory.ItemStack getProjectileItemStack(Projectile projectile) {
        // Without the reflected method, every call returns null.
        if (EntityBridge2.getPickupItemMethod == null) {
            return null;
        }
        // Only CraftArrow projectiles are read; any other projectile returns null.
        if (projectile instanceof CraftArrow) {
            try {
                CraftArrow arrow = (CraftArrow)projectile;
                Arrow nmsArrow = arrow.getHandle();
                // Invokes the reflected method on the handle and copies its result into a Bukkit
                // stack.
                return CraftItemStack.asBukkitCopy((ItemStack)EntityBridge2.getPickupItemMethod.invoke(nmsArrow));
            }
            catch (IllegalAccessException | InvocationTargetException e) {
                // A reflection failure prints the trace and returns null, like the unsupported
                // cases.
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public void sendEntityStatus(org.bukkit.entity.Entity bukkitEntity, byte status) {
        Entity nmsEntity = ((CraftEntity) bukkitEntity).getHandle();
        Level world = nmsEntity.ai();
        // The status byte is passed unchanged to the level's entity event broadcast.
        world.broadcastEntityEvent(nmsEntity, status);
    }

    // Spawns a client-side only invisible entity for nearby players and returns its id
    @Override
    public int spawnClientShulker(Location location) {
        // The shulker is built against the world's handle, but only its packets leave this method.
        ServerLevel minecraftWorld = ((CraftWorld)location.getWorld()).getHandle();
        Shulker entity = new Shulker(EntityType.SHULKER, (Level)minecraftWorld);
        entity.setPos(location.getX(), location.getY(), location.getZ());
        entity.onAboveBubbleCol(true);
        entity.setShiftKeyDown(true);
        entity.setInvulnerable(true);
        entity.setDeltaMovement(Vec3.c);
        entity.setInvisible(true);
        ClientboundAddEntityPacket entityPacket = new ClientboundAddEntityPacket(entity.ar(), entity.cK(), entity.dw().x(), entity.dw().y(), entity.dw().z(), entity.dR(), entity.cE(), (EntityType)entity.ap(), 0, entity.dA(), entity.cE());
        // packDirty collects the values marked changed since construction, which include those set
        // by the calls above.
        List<SynchedEntityData.DataValue<?>> dataValues = entity.au().packDirty();
        ClientboundSetEntityDataPacket metadataPacket = new ClientboundSetEntityDataPacket(entity.ar(), (List)dataValues);
        for (ServerPlayer serverPlayer : minecraftWorld.A()) {
            // Players at distance 128 or more get nothing. Each nearer player gets the spawn
            // packet before the metadata, so the entity already exists on the client when its data
            // arrives.
            if (serverPlayer.distanceTo(entity) < 128.0f) {
                serverPlayer.g.send(entityPacket);
                serverPlayer.g.send(metadataPacket);
            }
        }
        // The entity is never added to the world, so this id is the only handle to it.
        // hidePlayerEntity or hidePlayerEntities can remove it from a client.
        return entity.ar();
    }

    @Override
    public void showEntityTo(Player playerTo, LivingEntity bukkitEntity) {
        net.minecraft.world.entity.LivingEntity entity = ((CraftLivingEntity)bukkitEntity).getHandle();
        net.minecraft.world.entity.ai.attributes.AttributeInstance attribute = entity.h(Attributes.MAX_HEALTH);
        // The base value changes on the server entity itself, not only in the packet sent to one
        // player.
        attribute.setBaseValue(1.0);
        ClientboundUpdateAttributesPacket packet = new ClientboundUpdateAttributesPacket(entity.ar(), entity.fg().getSyncableAttributes());
        PacketManager.getService().hideItemFrom(playerTo, packet);
    }

    @Override
    public void setPacketInvisibleFlag(PacketEvent packetEvent, boolean invisible) {
        PacketContainer packetContainer = packetEvent.getPacket();
        // Resolves the packet's entity in the receiving player's world. When nothing is found, the
        // method returns and the packet is left unchanged.
        org.bukkit.entity.Entity entity = packetContainer.getEntityModifier(packetEvent.getPlayer().getWorld()).read(0);
        if (entity == null) {
            return;
        }
        // The entity must be living for this cast to succeed.
        net.minecraft.world.entity.LivingEntity nmsEntity = ((CraftLivingEntity)entity).getHandle();
        ClientboundSetEntityDataPacket metaPacket = (ClientboundSetEntityDataPacket)packetContainer.getHandle();
        List<SynchedEntityData.DataValue<?>> dataValues = metaPacket.packedItems();
        // An empty value list is left as-is and does not gain a flags entry.
        if (dataValues.isEmpty()) {
            return;
        }
        // Data id 0 holds the entity's shared flags; bit 5 is the invisibility flag
        SynchedEntityData.DataValue<Byte> flagsValue = SynchedEntityData.DataValue.create(this.invisibleFlagAccessor, (Object)this.withFlagBit(invisible, (byte)nmsEntity.au().get(this.invisibleFlagAccessor), 5));
        // Replaces the first entry with id 0; if there is none, the flags value is appended when
        // the loop reaches the last index. Example: ids [2, 8] become [2, 8, 0], and ids [8, 0]
        // become [8, new flags].
        for (int i = 0; i < dataValues.size(); ++i) {
            if (dataValues.get(i).id() == 0) {
                try {
                    // The packet's list may refuse changes. In that case the catch copies it,
                    // applies the same change and swaps in a new packet with the same entity id.
                    dataValues.set(i, flagsValue);
                }
                catch (UnsupportedOperationException e) {
                    List<SynchedEntityData.DataValue<?>> copiedItems = new ArrayList<SynchedEntityData.DataValue<?>>(metaPacket.packedItems());
                    copiedItems.set(i, flagsValue);
                    packetEvent.setPacket(PacketContainer.fromPacket(new ClientboundSetEntityDataPacket(metaPacket.id(), copiedItems)));
                }
                break;
            }
            if (i == dataValues.size() - 1) {
                try {
                    // Same fallback as the replace branch, appending to a copy. The break that
                    // follows keeps the loop from scanning the grown list.
                    dataValues.add(flagsValue);
                }
                catch (UnsupportedOperationException e) {
                    List<SynchedEntityData.DataValue<?>> copiedItems = new ArrayList<SynchedEntityData.DataValue<?>>(metaPacket.packedItems());
                    copiedItems.add(flagsValue);
                    packetEvent.setPacket(PacketContainer.fromPacket(new ClientboundSetEntityDataPacket(metaPacket.id(), copiedItems)));
                }
                break;
            }
        }
    }

    /**
     * Reflected value of the first EntityDataAccessor field declared on Entity (index 0). Both
     * invisibility methods use it with bit 5.
     */
    EntityDataAccessor invisibleFlagAccessor = (EntityDataAccessor)ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0);

    @Override
    public void sendInvisibleFlag(LivingEntity bukkitEntity, boolean invisible) {
        net.minecraft.world.entity.LivingEntity nmsEntity = ((CraftLivingEntity)bukkitEntity).getHandle();
        // As in setPacketInvisibleFlag, only bit 5 of the server's current byte changes. Here the
        // packet holds just this one value and goes to the packet service with the entity.
        SynchedEntityData.DataValue<Byte> entityDataState = SynchedEntityData.DataValue.create(this.invisibleFlagAccessor, (Object)this.withFlagBit(invisible, (byte)nmsEntity.au().get(this.invisibleFlagAccessor), 5));
        PacketManager.getService().attachEntity(nmsEntity, new ClientboundSetEntityDataPacket(nmsEntity.ar(), (List)List.of(entityDataState)));
    }

    /**
     * Sets or clears one bit: state 0x01 with pos 5 becomes 0x21 when enable is true, and 0x21
     * becomes 0x01 when it is false.
     */
    private byte withFlagBit(boolean enable, byte state, int pos) {
        if (enable) {
            return (byte)(state | 1 << pos);
        }
        return (byte)(state & ~(1 << pos));
    }

    @Override
    public void resetPlayerView(Player player) {
        ServerPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
        // Sends the shared all-air list, so every slot looks empty to clients. The player's real
        // items stay as they are, and refreshPlayerView sends them again.
        ClientboundSetEquipmentPacket mobEquipmentPacket = new ClientboundSetEquipmentPacket(player.getEntityId(), (List) EntityBridge2.equipmentList);
        PacketManager.setCached(mobEquipmentPacket, true);
        // The chunk map broadcast reaches players tracking this one, and the direct send then
        // reaches the player's own client.
        nmsPlayer.y().n().chunkMap.broadcast((Entity)nmsPlayer, mobEquipmentPacket);
        nmsPlayer.g.send(mobEquipmentPacket);
    }

    @Override
    public void refreshPlayerView(Player player) {
        ServerPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
        List<Pair<EquipmentSlot, ItemStack>> equipment = new ArrayList<Pair<EquipmentSlot, ItemStack>>();
        EquipmentSlot[] array;
        // Reads every slot, empty ones included, so items hidden by resetPlayerView are
        // overwritten in every slot.
        for (int length = (array = EquipmentSlot.values()).length, i = 0; i < length; ++i) {
            EquipmentSlot slot = array[i];
            ItemStack stack = nmsPlayer.getItemBySlot(slot);
            equipment.add(new Pair<EquipmentSlot, ItemStack>(slot, stack));
        }
        ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(player.getEntityId(), (List)equipment);
        nmsPlayer.y().n().chunkMap.broadcast((Entity)nmsPlayer, equipmentPacket);
        nmsPlayer.g.send(equipmentPacket);
    }

    @Override
    public boolean hasEntityTag(org.bukkit.entity.Entity entity, NbtValueMatch tagMatch) {
        // Saves the entity into a fresh CompoundTag through a TagValueOutput, then matches
        // tagMatch against that tag. The entity must be living for the cast.
        net.minecraft.world.entity.LivingEntity nmsEntity = ((CraftLivingEntity)entity).getHandle();
        Logger logger = LogUtils.getLogger();
        CompoundTag nbt = new CompoundTag();
        TagValueOutput tagValueOutput = TagValueOutput.createWrappingGlobal(new ProblemReporter.j(logger), nbt);
        nmsEntity.d(tagValueOutput);
        return BlockBridge.nbtPathMatches(nbt, tagMatch);
    }

    @Override
    public boolean isAttackingTarget(org.bukkit.entity.Entity entity) {
        // True only for a Mob whose target is set and alive and which has a melee, ranged or
        // crossbow attack goal among its available goals.
        if (entity instanceof Mob) {
            Mob mob = (Mob)entity;
            LivingEntity target = mob.getTarget();
            if (target == null) {
                return false;
            }
            if (target.isDead()) {
                return false;
            }
            CraftMob craftMob = (CraftMob)mob;
            return craftMob.getHandle().ch.getAvailableGoals().stream().anyMatch(w -> {
                Goal g = w.getGoal();
                return g instanceof MeleeAttackGoal || g instanceof RangedAttackGoal || g instanceof RangedCrossbowAttackGoal;
            });
        }
        return false;
    }

    @Override
    public void setAttribute(LivingEntity entity, NamespacedKey key, double value) {
        // The key is looked up through its string form. When the entity has no such attribute,
        // nothing changes.
        org.bukkit.attribute.Attribute bukkitAttribute = CraftAttribute.stringToBukkit(key.toString());
        AttributeInstance attribute = entity.getAttribute(bukkitAttribute);
        if (attribute == null) {
            return;
        }
        attribute.setBaseValue(value);
    }

    @Override
    public Location getTargetLocation(LivingEntity entity) {
        if (!(entity instanceof CraftMob)) {
            return null;
        }
        net.minecraft.world.entity.Mob mobEntity = ((CraftMob)entity).getHandle();
        // A wanted position of exactly (0, 0, 0) counts as no target, so a real target at the
        // world origin also gives null.
        if (mobEntity.P().getWantedX() == 0.0 && mobEntity.P().getWantedY() == 0.0 && mobEntity.P().getWantedZ() == 0.0) {
            return null;
        }
        // When the handle's e() result is non-null and passes its check, the location comes from
        // that result instead of the wanted position. Both branches keep the entity's own yaw and
        // pitch.
        if (mobEntity.e() != null && mobEntity.e().bO()) {
            return new Location(entity.getWorld(), mobEntity.e().bI().x, mobEntity.e().bI().y, mobEntity.e().bI().z, entity.getLocation().getYaw(), entity.getLocation().getPitch());
        }
        return new Location(entity.getWorld(), mobEntity.P().getWantedX(), mobEntity.P().getWantedY(), mobEntity.P().getWantedZ(), entity.getLocation().getYaw(), entity.getLocation().getPitch());
    }

    @Override
    public boolean isLivingEntityValid(@UnknownNullability LivingEntity entity) {
        // Non-Craft wrappers, null included, return false before the handle is read.
        if (!(entity instanceof CraftLivingEntity)) {
            return false;
        }
        net.minecraft.world.entity.LivingEntity livingEntity = ((CraftLivingEntity)entity).getHandle();
        return livingEntity.bB || (!livingEntity.aK() && livingEntity.dA().y < -0.08);
    }

    @Override
    public MobCategory getMobCategory(org.bukkit.entity.EntityType type) {
        // Types missing from the map give null.
        return EntityBridge2.categoryByType.getOrDefault(type, null);
    }

    @Override
    public boolean isAngryAt(LivingEntity attacker, LivingEntity target) {
        net.minecraft.world.entity.LivingEntity nmsAttacker = ((CraftLivingEntity) attacker).getHandle();
        // Only handles that are NeutralMob are checked. The target's own level is passed along
        // with the target.
        if (nmsAttacker instanceof NeutralMob mob) {
            net.minecraft.world.entity.LivingEntity targetEntity = ((CraftLivingEntity) target).getHandle();
            return mob.a(targetEntity, targetEntity.ai().getMinecraftWorld());
        }
        return false;
    }

    @Override
    @Nullable
    public org.bukkit.entity.Entity findEntityByUuid(@NotNull World world, UUID uuid) {
        // Non-Craft worlds return null, and so does a UUID with no entity in that world.
        if (world instanceof CraftWorld bukkitWorld) {
            Entity nmsEntity = bukkitWorld.getHandle().b(uuid);
            if (nmsEntity == null) {
                return null;
            }
            return nmsEntity.getBukkitEntity();
        }
        return null;
    }

    @Override
    @Nullable
    public org.bukkit.entity.Entity findEntityById(@NotNull World world, int id) {
        // Same lookup as findEntityByUuid, but by numeric id; non-Craft worlds and unknown ids
        // give null.
        if (world instanceof CraftWorld bukkitWorld) {
            Entity nmsEntity = bukkitWorld.getHandle().getEntity(id);
            if (nmsEntity == null) {
                return null;
            }
            return nmsEntity.getBukkitEntity();
        }
        return null;
    }

    
    static {
        // The equipment list holds one pair per slot, and all of them share this single airStack.
        EntityBridge2.airStack = Items.AIR.m();
        EntityBridge2.equipmentList = new ArrayList<Pair<EquipmentSlot, ItemStack>>();
        EquipmentSlot[] array;
        for (int length = (array = EquipmentSlot.values()).length, i = 0; i < length; ++i) {
            EntityBridge2.equipmentList.add(new Pair<EquipmentSlot, ItemStack>(array[i], EntityBridge2.airStack));
        }
        // A failed lookup is logged once here and leaves getProjectileItemStack returning null.
        EntityBridge2.getPickupItemMethod = ReflectionUtil.findMethodByReturnType(AbstractArrow.class, ItemStack.class, 0);
        if (EntityBridge2.getPickupItemMethod == null) {
            PluginLogger.error("Failed to find AbstractArrow getPickupItem method.");
        }
        EntityBridge2.categoryByType = new HashMap<org.bukkit.entity.EntityType, MobCategory>();
        // Maps every registered entity type. Any category other than the seven listed cases, for
        // example MISC, becomes MobCategory.MISC.
        BuiltInRegistries.ENTITY_TYPE.forEach(type -> {
            final org.bukkit.entity.EntityType bukkitType = CraftEntityType.minecraftToBukkit((EntityType)type);
            switch (type.getCategory()) {
                case MONSTER: {
                    EntityBridge2.categoryByType.put(bukkitType, MobCategory.MONSTER);
                    break;
                }
                case CREATURE: {
                    EntityBridge2.categoryByType.put(bukkitType, MobCategory.CREATURE);
                    break;
                }
                case AMBIENT: {
                    EntityBridge2.categoryByType.put(bukkitType, MobCategory.AMBIENT);
                    break;
                }
                case AXOLOTLS: {
                    EntityBridge2.categoryByType.put(bukkitType, MobCategory.AXOLOTLS);
                    break;
                }
                case UNDERGROUND_WATER_CREATURE: {
                    EntityBridge2.categoryByType.put(bukkitType, MobCategory.UNDERGROUND_WATER_CREATURE);
                    break;
                }
                case WATER_CREATURE: {
                    EntityBridge2.categoryByType.put(bukkitType, MobCategory.WATER_CREATURE);
                    break;
                }
                case WATER_AMBIENT: {
                    EntityBridge2.categoryByType.put(bukkitType, MobCategory.WATER_AMBIENT);
                    break;
                }
                default: {
                    EntityBridge2.categoryByType.put(bukkitType, MobCategory.MISC);
                    break;
                }
            }
        });
    }
}
