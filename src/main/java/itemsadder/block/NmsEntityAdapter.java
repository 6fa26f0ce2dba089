/*
 * Bridges plugin-level entity operations onto the server's internal entity classes by unwrapping
 * Bukkit wrappers to their handles and either changing them directly or building client packets.
 * Shared lookups are built once in a static block: an all-air equipment list, a reflected arrow
 * item getter and a Bukkit-type to MobCategory map. Reflected instance state comprises the flags
 * accessor and the dimensions field. Several methods route packets through PacketManager or
 * ProtocolLibrary so that only chosen players see a change, while others alter server-side state
 * that every viewer shares.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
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
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R3.attribute.CraftAttribute;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R3.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

@SuppressWarnings("unused")
public class NmsEntityAdapter implements EntityBridge {
    /**
     * Built once from Items.AIR and shared by every pair in emptyEquipment, so all slots in that
     * list point at the same stack object.
     */
    static ItemStack airItem;

    /**
     * Raw list holding one Pair of slot and airItem per EquipmentSlot value, in enum order; reused
     * as-is by every resetPlayerView call.
     */
    static List emptyEquipment;

    /**
     * Found by return type ItemStack with index 0 on AbstractArrow; may be null, in which case
     * getProjectileItemStack returns null for every projectile.
     */
    static Method pickupItemMethod;

    /**
     * Keyed by Bukkit entity type and filled once from the entity type registry; read only by
     * getMobCategory.
     */
    static Map<org.bukkit.entity.EntityType, MobCategory> categoryByType;

    /**
     * Resolved in the constructor by field type; setEntityDimensions refuses to run while this is
     * null.
     */
    Field dimensionsField;

    static {
        airItem = Items.AIR.n();
        EquipmentSlot[] values = EquipmentSlot.values();
        emptyEquipment = new ArrayList<>();

        for (EquipmentSlot value : values) {
            emptyEquipment.add(new Pair<>(value, airItem));
        }

        // A failed lookup is only logged, so class loading continues and callers see null later
        // instead of an exception here.
        pickupItemMethod = ReflectionUtil.findMethodByReturnType(AbstractArrow.class, ItemStack.class, 0);
        if (pickupItemMethod == null) {
            PluginLogger.error("Failed to find AbstractArrow getPickupItem method.");
        }

        categoryByType = new HashMap<>();
        // Every registry entry gets exactly one mapping; any category not named in the switch,
        // such as MISC itself, falls to the default and is stored as MISC.
        BuiltInRegistries.ENTITY_TYPE.forEach(entityT -> {
            org.bukkit.entity.EntityType bEntityT = CraftEntityType.minecraftToBukkit(entityT);
            switch (entityT.getCategory()) {
                case MONSTER:
                    categoryByType.put(bEntityT, MobCategory.MONSTER);
                    break;
                case CREATURE:
                    categoryByType.put(bEntityT, MobCategory.CREATURE);
                    break;
                case AMBIENT:
                    categoryByType.put(bEntityT, MobCategory.AMBIENT);
                    break;
                case AXOLOTLS:
                    categoryByType.put(bEntityT, MobCategory.AXOLOTLS);
                    break;
                case UNDERGROUND_WATER_CREATURE:
                    categoryByType.put(bEntityT, MobCategory.UNDERGROUND_WATER_CREATURE);
                    break;
                case WATER_CREATURE:
                    categoryByType.put(bEntityT, MobCategory.WATER_CREATURE);
                    break;
                case WATER_AMBIENT:
                    categoryByType.put(bEntityT, MobCategory.WATER_AMBIENT);
                    break;
                default:
                    categoryByType.put(bEntityT, MobCategory.MISC);
            }
        });
    }
    /**
     * Read reflectively as the value at index 0 among Entity's EntityDataAccessor-typed fields;
     * this is the shared byte whose bit 5 the invisibility methods toggle, and whose entry
     * setPacketInvisibleFlag locates by data id 0.
     */
    EntityDataAccessor flagsAccessor = (EntityDataAccessor) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0);

    public NmsEntityAdapter() {
        this.dimensionsField = ReflectionUtil.findFieldByType(Entity.class, EntityDimensions.class);
    }

    @Override
    public void setEntityYaw(org.bukkit.entity.Entity bEntity, float yaw) {
        Entity entity = ((CraftEntity) bEntity).getHandle();
        // Returning early when the stored value already equals yaw avoids rewriting it and sending
        // a head-rotation packet every call.
        if (entity.dL() == yaw) {
            return;
        }

        entity.v(yaw);
        // Armor stands only get the server-side change; every other type also gets a head-rotation
        // packet.
        if (bEntity.getType() != org.bukkit.entity.EntityType.ARMOR_STAND) {
            PacketContainer rotHeadPacket = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
            rotHeadPacket.getIntegers().write(0, bEntity.getEntityId());
            // Maps degrees onto 256 steps, then narrows to a byte: yaw 90 gives 64, yaw 270 gives
            // 192 which wraps to -64, and yaw 360 gives 256 which wraps to 0.
            byte byteYaw = (byte) (yaw * 256.0f / 360.0f);
            rotHeadPacket.getBytes().write(0, byteYaw);
            // The same packet object is sent to each player returned for radius 25 around the
            // entity; players outside that set keep the old head yaw on their client.
            for (Player player : (List<Player>) LocationUtils.getNearbyPlayers(bEntity.getLocation(), 25)) {
                PacketManager.sendPacket(player, rotHeadPacket);
            }
        }
    }

    @Override
    public float getEntityHeadYaw(org.bukkit.entity.Entity bEntity) {
        Entity entity = ((CraftEntity) bEntity).getHandle();
        return entity.cA();
    }

    @Override
    public float getEntityBodyYaw(org.bukkit.entity.Entity bEntity) {
        // Living entities answer from the handle's rotA field; every other entity falls back to
        // the same getter setEntityYaw compares against.
        if (bEntity instanceof LivingEntity) {
            return ((CraftLivingEntity) bEntity).getHandle().rotA;
        }
        Entity entity = ((CraftEntity) bEntity).getHandle();
        return entity.dL();
    }

    @Override
    public void setEntityEyeHeight(org.bukkit.entity.Entity bEntity, float rotation) {
        Entity entity = ((CraftEntity) bEntity).getHandle();
        entity.r(rotation);
    }

    @Override
    public void setEntityInvisible(org.bukkit.entity.Entity bEntity, boolean invisible) {
        Entity entity = ((CraftEntity) bEntity).getHandle();
        entity.setInvisible(invisible);
        // The flag change alone is not pushed to clients here, so resetEntity is called right
        // after to send the entity's data.
        resetEntity(bEntity);
    }

    @Override
    public void resetEntity(org.bukkit.entity.Entity bEntity) {
        Entity entity = ((CraftEntity) bEntity).getHandle();
        // Built from the non-default values only, so the packet carries every changed synced
        // value, not just the one a caller touched.
        ClientboundSetEntityDataPacket setDataPacket = new ClientboundSetEntityDataPacket(entity.ar(), entity.au().getNonDefaultValues());
        ((ServerChunkCache) entity.dV().S()).chunkMap.broadcast(entity, setDataPacket);
        // The same packet is sent twice: once to players tracking the entity through the chunk
        // map, once more via PacketManager's attachEntity.
        PacketManager.getService().attachEntity(entity, setDataPacket);
    }

    @Override
    public void setEntityStep(org.bukkit.entity.Entity bEntity, float height) {
        net.minecraft.world.entity.LivingEntity livingEntity = ((CraftLivingEntity) bEntity).getHandle();
        // The cast requires a living entity; any other type throws ClassCastException before the
        // attribute is touched.
        livingEntity.g(Attributes.STEP_HEIGHT).setBaseValue(height);
    }

    @Override
    public void setEntityBoxSize(org.bukkit.entity.Entity bEntity, double offsetX, double height, double offsetZ) {
        Entity entity = ((CraftEntity) bEntity).getHandle();
        // offsetX and offsetZ are full widths halved around the centre, while height grows up from
        // the feet: at (10, 64, 10) with 1, 2, 1 the box spans (9.5, 64, 9.5) to (10.5, 66, 10.5).
        AABB boundingbox = new AABB(
                bEntity.getLocation().getX() - offsetX / 2.0D,
                bEntity.getLocation().getY(),
                bEntity.getLocation().getZ() - offsetZ / 2.0D,
                bEntity.getLocation().getX() + offsetX / 2.0D,
                bEntity.getLocation().getY() + height,
                bEntity.getLocation().getZ() + offsetZ / 2.0D
        );
        entity.setBoundingBox(boundingbox);
    }

    @Override
    public void setEntityBounds(org.bukkit.entity.Entity bEntity, double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
        Entity entity = ((CraftEntity) bEntity).getHandle();
        // Parameters arrive as min/max per axis but AABB takes all three mins then all three
        // maxes, so the order is rearranged here.
        AABB boundingbox = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        entity.setBoundingBox(boundingbox);
    }

    @Override
    public void teleportEntityFacing(org.bukkit.entity.Entity bEntity, double x, double y, double z, float yaw, float pitch, boolean detachFromLevel) {
        Entity entity = ((CraftEntity) bEntity).getHandle();
        // When detachFromLevel is true, the level callback is replaced with NULL before moving. The
        // entity's previous callback is not notified of this or later moves, and nothing here
        // restores it.
        if (detachFromLevel) {
            entity.setLevelCallback(EntityInLevelCallback.NULL);
        }
        entity.absMoveTo(x, y, z, yaw, pitch);
        entity.q(yaw);
    }

    @Override
    public void moveEntity(org.bukkit.entity.Entity bEntity, double x, double y, double z) {
        Entity entity = ((CraftEntity) bEntity).getHandle();
        // Position only; yaw and pitch are left as they were, unlike teleportEntityFacing.
        entity.absMoveTo(x, y, z);
    }

    @Override
    public void detachLevelCallback(org.bukkit.entity.Entity bEntity) {
        Entity entity = ((CraftEntity) bEntity).getHandle();
        // Same detachment as in teleportEntityFacing, without a move; nothing in this class
        // restores the previous callback.
        entity.setLevelCallback(EntityInLevelCallback.NULL);
    }

    @Override
    public void setMobAware(Mob bEntity, boolean aware) {
        net.minecraft.world.entity.Mob entity = ((CraftMob) bEntity).getHandle();
        // Writes the field directly on the handle; no packet is sent.
        entity.aware = aware;
    }

    @Override
    public void setEntityDimensions(org.bukkit.entity.Entity bEntity, float width, float height) {
        // Failing loudly here prevents a reflective write into an unresolved field.
        if (this.dimensionsField == null) {
            throw new RuntimeException("Can't set entity dimensions");
        }
        Entity entity = ((CraftEntity) bEntity).getHandle();
        // Width and height come from the caller; the third argument is taken from the entity, and
        // attachments are rebuilt by default for the new size.
        EntityDimensions nmsDimensions = new EntityDimensions(width, height, entity.cS(), EntityAttachments.createDefault(width, height), true);
        // Written reflectively into dimensionsField, replacing the entity's stored dimensions
        // object outright.
        ReflectionUtil.writeField(this.dimensionsField, entity, nmsDimensions);
        entity.b(entity.dt());
    }

    @Override
    public boolean isMob(org.bukkit.entity.Entity bEntity) {
        // True only for server mob wrappers, so a player or a plain living entity gives false.
        return bEntity instanceof CraftMob;
    }

    @Override
    public void hidePlayerEntity(Player bukkitPlayer, int entityID) {
        // The remove packet is handed to hideItemFrom for this one player only; the entity still
        // exists on the server and for everyone else.
        ClientboundRemoveEntitiesPacket remove = new ClientboundRemoveEntitiesPacket(entityID);
        PacketManager.getService().hideItemFrom(bukkitPlayer, remove);
    }

    @Override
    public void hidePlayerEntities(Player bukkitPlayer, int... entityIDs) {
        // Varargs form: a single packet removes every listed id at once.
        ClientboundRemoveEntitiesPacket remove = new ClientboundRemoveEntitiesPacket(entityIDs);
        PacketManager.getService().hideItemFrom(bukkitPlayer, remove);
    }

    @Override
    public org.bukkit.inventory.ItemStack getProjectileItemStack(Projectile shot) {
        // When the reflective getter was not found at class load, every call ends here.
        if (NmsEntityAdapter.pickupItemMethod == null) {
            return null;
        }
        // Only arrows are handled; tridents and other projectiles give null.
        if (shot instanceof CraftArrow) {
            CraftArrow nmsArrow = (CraftArrow) shot;
            try {
                Arrow entityArrow = nmsArrow.getHandle();
                ItemStack item = (ItemStack) pickupItemMethod.invoke(entityArrow);
                // asBukkitCopy returns a Bukkit copy, so later changes to the returned stack do
                // not reach the arrow.
                return CraftItemStack.asBukkitCopy(item);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // A failed reflective call prints its stack trace and returns null instead of
                // throwing.
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public void sendEntityStatus(org.bukkit.entity.Entity bEntity, byte status) {
        Entity entity = ((CraftEntity) bEntity).getHandle();
        // The status byte is broadcast through the entity's level, so every client that receives
        // it reacts to the same event.
        entity.dV().broadcastEntityEvent(entity, status);
    }

    /**
     * Builds a shulker that is never added to the world: it exists only in the packets sent here,
     * and its returned id is the handle a caller has to keep to remove it from clients later.
     */
    @Override
    public int spawnClientShulker(Location location) {
        ServerLevel nmsWorld = ((CraftWorld) location.getWorld()).getHandle();
        Shulker shulker = new Shulker(EntityType.SHULKER, nmsWorld);
        shulker.setPos(location.getX(), location.getY(), location.getZ());
        // These flags must be set before packDirty on the data line so that they are included in
        // the data packet.
        shulker.setInvisible(true);
        shulker.setNoGravity(true);
        shulker.setInvulnerable(true);
        shulker.setDeltaMovement(Vec3.c);
        shulker.setGlowingTag(true);
        ClientboundAddEntityPacket spawnPacket = new ClientboundAddEntityPacket(
                shulker.ar(), shulker.cG(),
                shulker.du().x(), shulker.du().y(), shulker.du().z(),
                shulker.dN(),
                shulker.cA(),
                shulker.aq(), 0,
                shulker.dy(),
                shulker.cA()
        );
        // packDirty gathers the values changed since creation, including the invisible and glowing
        // flags set above.
        List<SynchedEntityData.DataValue<?>> values = shulker.au().packDirty();
        ClientboundSetEntityDataPacket dataPacket = new ClientboundSetEntityDataPacket(shulker.ar(), values);
        for (ServerPlayer server : nmsWorld.z()) {
            // Only players closer than 128 blocks at spawn time receive it; players arriving later
            // never see this shulker.
            if (server.distanceTo(shulker) < 128) {
                server.f.send(spawnPacket);
                server.f.send(dataPacket);
            }
        }
        // The id is the one placed in both packets, so passing it to hidePlayerEntity removes the
        // shulker for a player.
        return shulker.ar();
    }

    @Override
    public void showEntityTo(Player player, LivingEntity entity) {
        net.minecraft.world.entity.LivingEntity nmsEntity = ((CraftLivingEntity) entity).getHandle();
        // Setting max health changes the real entity for everyone on the server, though only the
        // attribute packet below is sent, and only to this player.
        nmsEntity.g(Attributes.MAX_HEALTH).setBaseValue(1.0d);
        // Sends all syncable attributes, not just max health, to the one player through
        // hideItemFrom.
        ClientboundUpdateAttributesPacket packet = new ClientboundUpdateAttributesPacket(nmsEntity.ar(), nmsEntity.eY().getSyncableAttributes());
        PacketManager.getService().hideItemFrom(player, packet);
    }


    /**
     * Rewrites an outgoing entity metadata packet so the flags byte carries bit 5 as requested,
     * using the entity's current server-side flags as the base rather than the byte already in the
     * packet.
     */
    @Override
    public void setPacketInvisibleFlag(PacketEvent e, boolean invisible) {
        PacketContainer packet = e.getPacket();
        World bworld = e.getPlayer().getWorld();
        StructureModifier<org.bukkit.entity.Entity> entityModifier = packet.getEntityModifier(bworld);
        org.bukkit.entity.Entity bentity = (org.bukkit.entity.Entity) entityModifier.read(0);
        // Packets whose entity cannot be resolved in the receiving player's world are passed
        // through untouched.
        if (bentity == null) {
            return;
        }
        // The cast assumes a living entity; metadata for other entity types throws
        // ClassCastException here.
        net.minecraft.world.entity.LivingEntity mcEntity = ((CraftLivingEntity) bentity).getHandle();
        ClientboundSetEntityDataPacket setDataPacket = (ClientboundSetEntityDataPacket) packet.getHandle();
        List<SynchedEntityData.DataValue<?>> packList = setDataPacket.packedItems();
        // An empty metadata list is left as is, so no flags entry is added to it.
        if (packList.isEmpty()) {
            return;
        }
        // With current flags 1 and invisible true this gives 1 | 32 = 33; with current 33 and
        // invisible false it gives 33 & ~32 = 1.
        SynchedEntityData.DataValue<Byte> data = SynchedEntityData.DataValue.create(flagsAccessor, withFlag(invisible, (Byte) mcEntity.au().get(flagsAccessor), 5));

        for (int i = 0; i < packList.size(); i++) {
            SynchedEntityData.DataValue<?> dataValue = packList.get(i);
            // Data id 0 is taken as the flags entry; once replaced the method returns, so a second
            // id 0 entry would be left as it was.
            if (dataValue.id() == 0) {
                try {
                    packList.set(i, data);
                } catch (UnsupportedOperationException notImmutable) {
                    List<SynchedEntityData.DataValue<?>> copy = new ArrayList<>(setDataPacket.packedItems());
                    copy.set(i, data);
                    e.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(setDataPacket.id(), copy)));
                }
                return;
            }
        }
        // No flags entry was present, so one is appended, with the same copy-and-swap fallback for
        // a list that cannot be changed.
        try {
            packList.add(data);
        } catch (UnsupportedOperationException notImmutable) {
            List<SynchedEntityData.DataValue<?>> copy = new ArrayList<>(setDataPacket.packedItems());
            copy.add(data);
            e.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(setDataPacket.id(), copy)));
        }
    }


    @Override
    public void sendInvisibleFlag(LivingEntity entity, boolean invisible) {
        net.minecraft.world.entity.LivingEntity mcEntity = ((CraftLivingEntity) entity).getHandle();
        // Packet carries only the flags entry; the server-side flags stay unchanged, so a later
        // full data sync sends the real value again.
        ClientboundSetEntityDataPacket data = new ClientboundSetEntityDataPacket(
                mcEntity.ar(),
                List.of(SynchedEntityData.DataValue.create(
                        flagsAccessor,
                        withFlag(invisible, (Byte) mcEntity.au().get(flagsAccessor), 5))
                ));
        PacketManager.getService().attachEntity(mcEntity, data);
    }
    /**
     * Sets or clears one bit: flag 5 gives mask 1 << 5 = 32, and every other bit of current is
     * kept.
     */
    private byte withFlag(boolean enable, byte current, int flag) {
        if (enable) {
            return (byte) (current | (1 << flag));
        } else {
            return (byte) (current & ~(1 << flag));
        }
    }


    @Override
    public void resetPlayerView(Player bukkitPlayer) {
        ServerPlayer player = ((CraftPlayer) bukkitPlayer).getHandle();
        // Every slot is sent as air, so viewers see the player with no equipment while the real
        // inventory is unchanged.
        ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(bukkitPlayer.getEntityId(), NmsEntityAdapter.emptyEquipment);
        // Marked through PacketManager.setCached before sending; refreshPlayerView does not mark
        // its packet this way.
        PacketManager.setCached(packet, true);
        ((ServerChunkCache) player.dV().S()).chunkMap.broadcast(player, packet);
        // Also sent through player.f in addition to the chunk map broadcast.
        player.f.send(packet);
    }

    @Override
    public void refreshPlayerView(Player bukkitPlayer) {
        ServerPlayer player = ((CraftPlayer) bukkitPlayer).getHandle();
        List<Pair<EquipmentSlot, ItemStack>> equipmentList = new ArrayList<>();
        // Reads the real item in every slot, undoing what resetPlayerView showed.
        for (EquipmentSlot e : EquipmentSlot.values()) {
            ItemStack nmsItem = player.getItemBySlot(e);
            equipmentList.add(new Pair<>(e, nmsItem));
        }
        ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(bukkitPlayer.getEntityId(), equipmentList);
        ((ServerChunkCache) player.dV().S()).chunkMap.broadcast(player, packet);
        player.f.send(packet);
    }

    @Override
    public boolean hasEntityTag(org.bukkit.entity.Entity bukkitEntity, NbtValueMatch conditions) {
        net.minecraft.world.entity.LivingEntity nmsEntity = ((CraftLivingEntity) bukkitEntity).getHandle();
        CompoundTag entityNbt = new CompoundTag();
        // Serializes the entity into a fresh tag each call, then BlockWorldAdapter checks it
        // against the conditions; non-living entities throw at the cast.
        nmsEntity.saveWithoutId(entityNbt);
        return BlockWorldAdapter.matchesNbt(entityNbt, conditions);
    }

    @Override
    @SuppressWarnings("ConstantValue")
    public boolean isAttackingTarget(org.bukkit.entity.Entity entity) {

        // Anything that is not a Mob, including null, returns false.
        if (!(entity instanceof Mob mobEntity)) {
            return false;
        }

        LivingEntity target = mobEntity.getTarget();
        if (target == null || target.isDead()) {
            return false;
        }

        net.minecraft.world.entity.Mob nmsNotchEntity = ((CraftMob) entity).getHandle();
        // Checks which goals are registered, not which one is running, so a mob that has a living
        // target and any melee, ranged or crossbow goal counts as attacking.
        Set<WrappedGoal> availableGoals = nmsNotchEntity.bS.getAvailableGoals();

        return availableGoals.stream().anyMatch(wrappedGoal -> {
            Goal goal = wrappedGoal.getGoal();
            return goal instanceof MeleeAttackGoal || goal instanceof RangedAttackGoal || goal instanceof RangedCrossbowAttackGoal;
        });

    }

    @Override
    public void setAttribute(LivingEntity entity, NamespacedKey attribute, double value) {
        // The key is turned into its string form and then into a Bukkit attribute; if the entity
        // has no instance of it, nothing changes.
        AttributeInstance ia = entity.getAttribute(CraftAttribute.stringToBukkit(attribute.toString()));
        if (ia == null) {
            return;
        }
        ia.setBaseValue(value);
    }

    @Override
    public Location getTargetLocation(LivingEntity bEntity) {
        // Non-mobs have no move control to read, so null is returned.
        if (!(bEntity instanceof CraftMob)) return null;
        net.minecraft.world.entity.Mob entity = ((CraftMob) bEntity).getHandle();
        MoveControl moveControl = entity.L();
        // A wanted point of exactly (0, 0, 0) is treated as no target, so a mob really heading to
        // the origin also gives null.
        if(moveControl.getWantedX() == 0 && moveControl.getWantedY() == 0 && moveControl.getWantedZ() == 0) return null;
        // When this branch is taken its coordinates replace the move control's wanted point; in
        // both cases yaw and pitch come from the entity's current location.
        if(entity.O_() != null && entity.O_().bL()){
            return new Location(bEntity.getWorld(), entity.O_().bF().x, entity.O_().bF().y, entity.O_().bF().z, bEntity.getLocation().getYaw(), bEntity.getLocation().getPitch());
        }
        return new Location(bEntity.getWorld(), moveControl.getWantedX(), moveControl.getWantedY(), moveControl.getWantedZ(), bEntity.getLocation().getYaw(), bEntity.getLocation().getPitch());
    }

    @Override
    public boolean isLivingEntityValid(@UnknownNullability LivingEntity vehicle) {
        // instanceof is false for null, so a null vehicle gives false without a null check.
        if (!(vehicle instanceof CraftLivingEntity)) {
            return false;
        }
        net.minecraft.world.entity.LivingEntity entity = ((CraftLivingEntity) vehicle).getHandle();
        // The comparison is strict: a vertical velocity of -0.1 passes, while exactly -0.08 does
        // not.
        return (
                entity.bm || (!entity.aJ() && entity.dy().y < -0.08)
        );
    }


    @Override
    public MobCategory getMobCategory(org.bukkit.entity.EntityType type) {
        // getOrDefault with null acts like get, so a type absent from the registry map gives null.
        return NmsEntityAdapter.categoryByType.getOrDefault(type, null);
    }

    @Override
    public boolean isAngryAt(LivingEntity entity, LivingEntity target) {
        net.minecraft.world.entity.LivingEntity nmsEntity = ((CraftLivingEntity) entity).getHandle();
        // Only NeutralMob handles can answer; every other entity gives false.
        if (!(nmsEntity instanceof NeutralMob)) {
            return false;
        }
        NeutralMob neutralMob = (NeutralMob) nmsEntity;
        // The target must also be a living wrapper, and its own level supplies the world passed to
        // the check.
        net.minecraft.world.entity.LivingEntity nmsTarget = ((CraftLivingEntity) target).getHandle();
        return neutralMob.a(nmsTarget, nmsTarget.dV().getMinecraftWorld());
    }

    @Override
    public @Nullable org.bukkit.entity.Entity findEntityByUuid(@NotNull World bukkitWorld, UUID entityUuid) {
        // Worlds that are not CraftWorld, and unknown UUIDs, both give null.
        if (bukkitWorld instanceof CraftWorld) {
            Entity nmsEntity = ((CraftWorld)bukkitWorld).getHandle().getEntity(entityUuid);
            if (nmsEntity == null) {
                return null;
            }
            return nmsEntity.getBukkitEntity();
        }
        return null;
    }

    @Override
    public @Nullable org.bukkit.entity.Entity findEntityById(@NotNull World bukkitWorld, int entityId) {
        // Same flow as findEntityByUuid, looking up by the numeric entity id instead.
        if (bukkitWorld instanceof CraftWorld) {
            Entity nmsEntity = ((CraftWorld)bukkitWorld).getHandle().getEntity(entityId);
            if (nmsEntity == null) {
                return null;
            }
            return nmsEntity.getBukkitEntity();
        }
        return null;
    }

}
