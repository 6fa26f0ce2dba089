/*
 * Bridges Bukkit entities to the server's internal entity objects: each method casts the Bukkit
 * wrapper to its Craft class, takes the handle, and then either changes it directly or builds
 * clientbound packets. Packets leave through a ProtocolLib packet, the chunk map broadcast, a
 * player's own connection, or PacketManager's service. Class loading builds shared static state:
 * an all-empty equipment list, a reflected arrow method and a map from Bukkit entity type to
 * MobCategory. Each instance looks up a dimensions field and the shared-flags accessor once. Many
 * methods cast without checking, so a wrapper not backed by the expected Craft class makes them
 * throw ClassCastException.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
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
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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

@SuppressWarnings("unchecked")
public class EntityController2 implements EntityBridge {

    /**
     * The item placed in every slot of equipmentList.
     */
    static ItemStack emptyItem = Items.AIR.m();
    /**
     * Raw list filled by the first static block with one (slot, emptyItem) pair per EquipmentSlot;
     * every resetPlayerView packet is built from this same list, so changing it changes all later
     * reset packets.
     */
    static List equipmentList = new ArrayList();
    /**
     * Null when the constructor finds no matching field, in which case setEntityDimensions throws.
     */
    Field dimensionsField;

    public EntityController2() {
        // Looked up once per instance by field type; if no field matches it stays null and
        // setEntityDimensions throws.
        dimensionsField = ReflectionUtil.findFieldByType(Entity.class, EntityDimensions.class);
    }

    /**
     * Sets the yaw on the handle and tells nearby clients the head turned; armor stands get the
     * handle change but no packet.
     */
    @Override
    public void setEntityYaw(org.bukkit.entity.Entity entity, float yaw) {
        // Returns early when the handle's dP() already equals the requested yaw, so repeated calls
        // with the same value send nothing.
        if (((CraftEntity) entity).getHandle().dP() == yaw) return;
        ((CraftEntity) entity).getHandle().v(yaw);
        if (entity.getType() == org.bukkit.entity.EntityType.ARMOR_STAND) return;
        PacketContainer headRotationPacket = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
        headRotationPacket.getIntegers().write(0, entity.getEntityId());
        // The angle is packed into one byte, 256 steps per full turn: yaw 90 gives 90*256/360 =
        // 64, and yaw 270 gives 192, which narrows to byte -64 with the same bits, so the client
        // sees the same angle.
        headRotationPacket.getBytes().write(0, (byte) (yaw * 256.0F / 360.0F));
        // Only players within 25 of the entity's location receive the packet; players further away
        // keep the old head rotation until some other update reaches them.
        for (Player player : LocationUtils.getNearbyPlayers(entity.getLocation(), 25)) {
            PacketManager.sendPacket(player, headRotationPacket);
        }
    }

    @Override
    public float getEntityHeadYaw(org.bukkit.entity.Entity entity) {
        return ((CraftEntity) entity).getHandle().cE();
    }

    /**
     * Living entities read the br field; anything else falls back to dP(), the same accessor
     * setEntityYaw compares against.
     */
    @Override
    public float getEntityBodyYaw(org.bukkit.entity.Entity entity) {
        if (entity instanceof LivingEntity) {
            return ((CraftLivingEntity) entity).getHandle().br;
        }
        return ((CraftEntity) entity).getHandle().dP();
    }

    @Override
    public void setEntityEyeHeight(org.bukkit.entity.Entity entity, float height) {
        ((CraftEntity) entity).getHandle().s(height);
    }

    /**
     * Passes the flag to onAboveBubbleCol, then resetEntity pushes the resulting metadata to
     * clients.
     */
    @Override
    public void setEntityInvisible(org.bukkit.entity.Entity entity, boolean invisible) {
        ((CraftEntity) entity).getHandle().onAboveBubbleCol(invisible);
        resetEntity(entity);
    }

    @Override
    public void resetEntity(org.bukkit.entity.Entity entity) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // Only non-default entries of the entity's data are packed, so values sitting at their
        // defaults are not resent.
        ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(nmsEntity.ar(), nmsEntity.au().getNonDefaultValues());
        ((ServerChunkCache) nmsEntity.ai().T()).chunkMap.broadcast(nmsEntity, packet);
        // The same packet is also registered with the packet service for this entity, after the
        // chunk map broadcast to tracking players.
        PacketManager.getService().attachEntity(nmsEntity, packet);
    }

    /**
     * Writes the base value of the STEP_HEIGHT attribute, so modifiers on that attribute still
     * apply on top.
     */
    @Override
    public void setEntityStep(org.bukkit.entity.Entity entity, float step) {
        ((CraftLivingEntity) entity).getHandle().h(Attributes.STEP_HEIGHT).setBaseValue(step);
    }

    /**
     * Centres the box on the entity's X and Z and grows it upward from the feet: at (10, 64, 10)
     * with sizes 2, 3, 2 the box spans (9, 64, 9) to (11, 67, 11).
     */
    @Override
    public void setEntityBoxSize(org.bukkit.entity.Entity entity, double scaleX, double scaleY, double scaleZ) {
        ((CraftEntity) entity).getHandle().setBoundingBox(
                new AABB(entity.getLocation().getX() - scaleX / 2, entity.getLocation().getY(), entity.getLocation().getZ() - scaleZ / 2,
                        entity.getLocation().getX() + scaleX / 2, entity.getLocation().getY() + scaleY, entity.getLocation().getZ() + scaleZ / 2));
    }

    /**
     * The arguments arrive as min/max per axis and are reordered into the AABB order of all
     * minimums, then all maximums.
     */
    @Override
    public void setEntityBounds(org.bukkit.entity.Entity entity, double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
        ((CraftEntity) entity).getHandle().setBoundingBox(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    @Override
    public void teleportEntityFacing(org.bukkit.entity.Entity entity, double x, double y, double z, float yaw, float pitch, boolean detachFromLevel) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        if (detachFromLevel) {
            // With detachFromLevel the level callback is replaced by EntityInLevelCallback.NULL
            // before the move, and it is not restored here.
            nmsEntity.setLevelCallback(EntityInLevelCallback.NULL);
        }
        // Position and rotation are set first, then r(yaw) is applied to the handle with the same
        // yaw.
        nmsEntity.absMoveTo(x, y, z, yaw, pitch);
        nmsEntity.r(yaw);
    }

    @Override
    public void moveEntity(org.bukkit.entity.Entity entity, double x, double y, double z) {
        ((CraftEntity) entity).getHandle().g(x, y, z);
    }

    /**
     * Uses the same null callback as teleportEntityFacing; nothing here restores the previous one.
     */
    @Override
    public void detachLevelCallback(org.bukkit.entity.Entity entity) {
        ((CraftEntity) entity).getHandle().setLevelCallback(EntityInLevelCallback.NULL);
    }

    /**
     * Writes the aware field on the mob's handle directly.
     */
    @Override
    public void setMobAware(Mob mob, boolean aware) {
        ((CraftMob) mob).getHandle().aware = aware;
    }

    /**
     * Replaces the handle's dimensions through the reflected field, then calls b with the handle's
     * dv() so the handle picks up the new size.
     */
    @Override
    public void setEntityDimensions(org.bukkit.entity.Entity entity, float width, float height) {
        if (dimensionsField != null) {
            net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
            // The third argument is taken from the entity's current cW(), and attachments are
            // rebuilt from the new width and height.
            ReflectionUtil.writeField(dimensionsField, nmsEntity, new EntityDimensions(width, height, nmsEntity.cW(), EntityAttachments.createDefault(width, height), true));
            nmsEntity.b(nmsEntity.dv());
        } else {
            throw new RuntimeException("Can't set entity dimensions");
        }
    }

    @Override
    public boolean isMob(org.bukkit.entity.Entity entity) {
        // Only checks the wrapper class; no cast is made, so any entity can be passed.
        return entity instanceof CraftMob;
    }

    /**
     * Sends a remove packet for a single id through the packet service's hideItemFrom, which is
     * given the viewer and the packet.
     */
    @Override
    public void hidePlayerEntity(Player player, int id) {
        ClientboundRemoveEntitiesPacket removeEntitiesPacket = new ClientboundRemoveEntitiesPacket(new int[]{id});
        PacketManager.getService().hideItemFrom(player, removeEntitiesPacket);
    }

    /**
     * Same as hidePlayerEntity for several ids at once; an empty varargs call still builds a
     * remove packet, with no ids in it.
     */
    @Override
    public void hidePlayerEntities(Player player, int... entityIds) {
        ClientboundRemoveEntitiesPacket removeEntitiesPacket = new ClientboundRemoveEntitiesPacket(entityIds);
        PacketManager.getService().hideItemFrom(player, removeEntitiesPacket);
    }

    /**
     * First method on AbstractArrow returning an ItemStack (index 0); resolved once at class load
     * and null when none is found.
     */
    static Method pickupItemMethod = ReflectionUtil.findMethodByReturnType(AbstractArrow.class, ItemStack.class, 0);

    static {
        // Static initializers run in textual order, so emptyItem, equipmentList and
        // pickupItemMethod are already set when this block runs.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipmentList.add(new Pair(slot, emptyItem));
        }
        if (pickupItemMethod == null) {
            PluginLogger.error("Failed to find AbstractArrow getPickupItem method.");
        }
    }

    /**
     * Returns null when the reflected method is missing, when the projectile is not a CraftArrow,
     * or when the call fails (the stack trace is printed); otherwise a Bukkit copy of the returned
     * item.
     */
    @Override
    public org.bukkit.inventory.ItemStack getProjectileItemStack(Projectile arrow) {
        if (pickupItemMethod == null) return null;
        if (arrow instanceof CraftArrow craftArrow) {
            try {
                Arrow nmsEntity = craftArrow.getHandle();
                return CraftItemStack.asBukkitCopy((ItemStack) pickupItemMethod.invoke(nmsEntity));
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void sendEntityStatus(org.bukkit.entity.Entity entity, byte status) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // The status byte is broadcast through the level returned by the handle's ai().
        nmsEntity.ai().broadcastEntityEvent(nmsEntity, status);
    }

    /**
     * Builds a shulker that exists only on clients: it is not added to the level here, only spawn
     * and metadata packets are sent, and its id is returned so the caller can later remove it with
     * hidePlayerEntity.
     */
    @Override
    public int spawnClientShulker(Location location) {
        //noinspection ConstantConditions,DataFlowIssue
        ServerLevel access = ((CraftWorld) location.getWorld()).getHandle();
        Shulker nmsEntity = new Shulker(EntityType.SHULKER, access);
        nmsEntity.setPos(location.getX(), location.getY(), location.getZ());
        nmsEntity.onAboveBubbleCol(true);
        nmsEntity.setShiftKeyDown(true);
        nmsEntity.setInvulnerable(true);
        nmsEntity.setDeltaMovement(Vec3.c);
        nmsEntity.setInvisible(true);
        ClientboundAddEntityPacket spawnPacket = new ClientboundAddEntityPacket(nmsEntity.ar(), nmsEntity.cK(), nmsEntity.dw().x(), nmsEntity.dw().y(), nmsEntity.dw().z(), nmsEntity.dR(), nmsEntity.cE(), nmsEntity.ap(), 0, nmsEntity.dA(), nmsEntity.cE());
        // packDirty collects the entries changed by the setters above, so it must run after them;
        // otherwise those flags would not reach the client.
        List metadata = nmsEntity.au().packDirty();
        ClientboundSetEntityDataPacket metaPacket = new ClientboundSetEntityDataPacket(nmsEntity.ar(), metadata);
        // Players of the level's A() within 128 blocks get the spawn packet before the metadata,
        // so the id exists on the client when its data arrives.
        for (ServerPlayer player : access.A()) {
            if (player.distanceTo(nmsEntity) < 128) {
                player.g.send(spawnPacket);
                player.g.send(metaPacket);
            }
        }
        return nmsEntity.ar();
    }

    /**
     * Sets the real server-side MAX_HEALTH base to 1.0 on the entity, then sends the syncable
     * attributes to this one player through the packet service.
     */
    @Override
    public void showEntityTo(Player bukkitPlayer, LivingEntity entity) {
        //noinspection ConstantConditions
        net.minecraft.world.entity.LivingEntity livingEntity = ((CraftLivingEntity) entity).getHandle();
        livingEntity.h(Attributes.MAX_HEALTH).setBaseValue(1.0D);
        ClientboundUpdateAttributesPacket attributesPacket = new ClientboundUpdateAttributesPacket(livingEntity.ar(), livingEntity.fg().getSyncableAttributes());
        PacketManager.getService().hideItemFrom(bukkitPlayer, attributesPacket);
    }

    /**
     * Value of the first EntityDataAccessor field found on Entity, read once per instance; the
     * flag methods below treat it as the byte whose bit 5 they toggle.
     */
    EntityDataAccessor sharedFlagsAccessor = (EntityDataAccessor) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0);

    /**
     * Rewrites an outgoing metadata packet so its id-0 entry carries the wanted invisibility bit,
     * editing the list in place when it allows changes and otherwise replacing the event's packet
     * with a copy.
     */
    @Override
    public void setPacketInvisibleFlag(PacketEvent event, boolean invisible) {
        PacketContainer container = event.getPacket();
        StructureModifier<org.bukkit.entity.Entity> entityModifier = container.getEntityModifier(event.getPlayer().getWorld());
        org.bukkit.entity.Entity bukkitEntity = entityModifier.read(0);
        // The entity id in the packet may not resolve in the player's world; the packet is then
        // left as it is.
        if (bukkitEntity == null) return;
        net.minecraft.world.entity.LivingEntity nmsEntity = ((CraftLivingEntity) bukkitEntity).getHandle();
        ClientboundSetEntityDataPacket metaPacket = (ClientboundSetEntityDataPacket) container.getHandle();
        List objects = metaPacket.packedItems();
        // A packet with no entries is left untouched rather than gaining a flags entry.
        if (objects.isEmpty()) return;
        // The byte comes from the server's current data, not from the packet, so the other bits
        // follow the server; for example a server byte of 2 with invisible true becomes 34.
        SynchedEntityData.DataValue data = SynchedEntityData.DataValue.create(sharedFlagsAccessor, withFlag(invisible, (Byte) nmsEntity.au().get(sharedFlagsAccessor), 5));
        for (int i = 0; i < objects.size(); ++i) {
            if (((SynchedEntityData.DataValue) objects.get(i)).id() == 0) {
                try {
                    objects.set(i, data);
                } catch (UnsupportedOperationException ex) {
                    List copy = new ArrayList<>(objects);
                    copy.set(i, data);
                    event.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(metaPacket.id(), copy)));
                }
                return;
            }
        }
        // No id-0 entry was found, so the flags entry is appended, with the same copy fallback.
        try {
            objects.add(data);
        } catch (UnsupportedOperationException ex) {
            List copy = new ArrayList<>(objects);
            copy.add(data);
            event.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(metaPacket.id(), copy)));
        }
    }

    @Override
    public void sendInvisibleFlag(LivingEntity entity, boolean invisible) {
        net.minecraft.world.entity.LivingEntity livingEntity = ((CraftLivingEntity) entity).getHandle();
        // A packet holding only the flags entry, registered with the packet service for this
        // entity rather than broadcast here.
        ClientboundSetEntityDataPacket metaPacket = new ClientboundSetEntityDataPacket(
                livingEntity.ar(), List.of(
                SynchedEntityData.DataValue.create(sharedFlagsAccessor,
                        withFlag(invisible, (Byte) livingEntity.au().get(sharedFlagsAccessor), 5))));
        PacketManager.getService().attachEntity(
                livingEntity,
                metaPacket);
    }

    /**
     * Sets or clears one bit: mask 2 with flag 5 and add gives 2 | 32 = 34, and mask 34 with add
     * false gives 34 & ~32 = 2.
     */
    private byte withFlag(boolean add, byte bitMask, int flag) {
        if (add) return (byte) (bitMask | (1 << flag));
        else return (byte) (bitMask & ~(1 << flag));
    }

    @Override
    public void resetPlayerView(Player player) {
        ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // Built from the shared all-empty list, so every slot shows as empty to viewers.
        ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(player.getEntityId(), equipmentList);
        // Marked as cached before sending, unlike the packet in refreshPlayerView.
        PacketManager.setCached(equipmentPacket, true);
        // Broadcast to the players tracking this player, then sent on the player's own connection
        // too.
        nmsPlayer.y().n().chunkMap.broadcast(nmsPlayer, equipmentPacket);
        nmsPlayer.g.send(equipmentPacket);
    }

    @Override
    public void refreshPlayerView(Player player) {
        ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // Pairs each slot with the player's real item at the time of the call, undoing
        // resetPlayerView for viewers and the player.
        List pairList = new ArrayList();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = nmsPlayer.getItemBySlot(slot);
            pairList.add(new Pair(slot, stack));
        }
        ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(player.getEntityId(), pairList);
        nmsPlayer.y().n().chunkMap.broadcast(nmsPlayer, equipmentPacket);
        nmsPlayer.g.send(equipmentPacket);
    }

    @Override
    public boolean hasEntityTag(org.bukkit.entity.Entity entity, NbtValueMatch nbtValue) {
        net.minecraft.world.entity.LivingEntity livingEntity = ((CraftLivingEntity) entity).getHandle();
        CompoundTag compoundTag = new CompoundTag();
        // The entity's data is written through d into a fresh tag, with a problem reporter built
        // on the logger, then compared against the wanted value.
        livingEntity.d(TagValueOutput.createWrappingGlobal(new ProblemReporter.j(LogUtils.getLogger()), compoundTag));
        return CraftBlockHandler.matchesNbt(compoundTag, nbtValue);
    }

    /**
     * Raw map from Bukkit EntityType to MobCategory, filled once at class load from the entity
     * type registry.
     */
    static Map categoryMap = new HashMap();

    static {
        BuiltInRegistries.ENTITY_TYPE.forEach(entityType -> {
            org.bukkit.entity.EntityType bukkitType = CraftEntityType.minecraftToBukkit(entityType);
            // Each listed vanilla category maps to the MobCategory constant with the same name;
            // any category without its own case maps to MISC.
            switch (entityType.getCategory()) {
                case MONSTER:
                    categoryMap.put(bukkitType, MobCategory.MONSTER);
                    break;
                case CREATURE:
                    categoryMap.put(bukkitType, MobCategory.CREATURE);
                    break;
                case AMBIENT:
                    categoryMap.put(bukkitType, MobCategory.AMBIENT);
                    break;
                case AXOLOTLS:
                    categoryMap.put(bukkitType, MobCategory.AXOLOTLS);
                    break;
                case UNDERGROUND_WATER_CREATURE:
                    categoryMap.put(bukkitType, MobCategory.UNDERGROUND_WATER_CREATURE);
                    break;
                case WATER_CREATURE:
                    categoryMap.put(bukkitType, MobCategory.WATER_CREATURE);
                    break;
                case WATER_AMBIENT:
                    categoryMap.put(bukkitType, MobCategory.WATER_AMBIENT);
                    break;
                default:
                    categoryMap.put(bukkitType, MobCategory.MISC);
            }
        });
    }

    @Override
    public boolean isAttackingTarget(org.bukkit.entity.Entity entity) {
        // Non-mobs, mobs without a target and mobs whose target is dead all give false.
        if (entity instanceof Mob mob) {
            LivingEntity target = mob.getTarget();
            if (target == null || target.isDead()) {
                return false;
            }
            // Checks only that a melee, ranged or crossbow attack goal is registered; it does not
            // check that the goal is running.
            return ((CraftMob) entity).getHandle().ch.getAvailableGoals().stream().anyMatch(
                    goal -> goal.getGoal() instanceof MeleeAttackGoal ||
                            goal.getGoal() instanceof RangedAttackGoal ||
                            goal.getGoal() instanceof RangedCrossbowAttackGoal);
        }
        return false;
    }

    @Override
    public void setAttribute(LivingEntity livingEntity, NamespacedKey attributeKey, double value) {
        // The key is converted through its string form; an entity without that attribute is left
        // unchanged.
        AttributeInstance instance = livingEntity.getAttribute(CraftAttribute.stringToBukkit(attributeKey.toString()));
        if (instance == null) return;
        instance.setBaseValue(value);
    }

    @Override
    public Location getTargetLocation(LivingEntity entity) {
        // Non-mob entities have no movement target here, so null is returned.
        if (!(entity instanceof CraftMob craftMob)) {
            return null;
        }
        net.minecraft.world.entity.Mob mob = craftMob.getHandle();
        // A wanted position of exactly (0, 0, 0) is treated as no target and returns null.
        if (mob.P().getWantedX() == 0 && mob.P().getWantedY() == 0 && mob.P().getWantedZ() == 0) {
            return null;
        }
        // When e() is null or its bO() is false, the wanted position is used; otherwise the
        // position of e()'s bI(), keeping the entity's own yaw and pitch in both cases.
        if (mob.e() == null || !mob.e().bO()) {
            return new Location(entity.getWorld(), mob.P().getWantedX(), mob.P().getWantedY(), mob.P().getWantedZ(), entity.getLocation().getYaw(), entity.getLocation().getPitch());
        }
        return new Location(entity.getWorld(), mob.e().bI().x, mob.e().bI().y, mob.e().bI().z, entity.getLocation().getYaw(), entity.getLocation().getPitch());
    }

    @Override
    public boolean isLivingEntityValid(@UnknownNullability LivingEntity entity) {
        // Also false for null, since instanceof fails on null.
        if (!(entity instanceof CraftLivingEntity)) return false;
        net.minecraft.world.entity.LivingEntity nmsEntity = ((CraftLivingEntity) entity).getHandle();
        // True when bB is set, or when aK() is false and the y of dA() is below -0.08.
        return nmsEntity.bB || (!nmsEntity.aK() && nmsEntity.dA().y < -0.08D);
    }

    @Override
    public MobCategory getMobCategory(org.bukkit.entity.EntityType entityType) {
        // Entity types missing from categoryMap give null.
        return (MobCategory) categoryMap.getOrDefault(entityType, null);
    }

    @Override
    public boolean isAngryAt(LivingEntity source, LivingEntity target) {
        net.minecraft.world.entity.LivingEntity minecraftEntity = ((CraftLivingEntity) source).getHandle();
        // Only sources that are NeutralMob can be angry; any other source gives false, and the
        // target is cast without a check.
        if (minecraftEntity instanceof NeutralMob neutralMob) {
            net.minecraft.world.entity.LivingEntity nmsTarget = ((CraftLivingEntity) target).getHandle();
            return neutralMob.a(nmsTarget, nmsTarget.ai().getMinecraftWorld());
        }
        return false;
    }

    @Override
    @Nullable
    public org.bukkit.entity.Entity findEntityByUuid(@NotNull World world, UUID uniqueId) {
        if (world instanceof CraftWorld craftWorld) {
            // Looks the UUID up through the level's b(); null when nothing matches or the world is
            // not a CraftWorld.
            Entity entity = craftWorld.getHandle().b(uniqueId);
            if (entity == null) return null;
            return entity.getBukkitEntity();
        }
        return null;
    }

    @Override
    @Nullable
    public org.bukkit.entity.Entity findEntityById(@NotNull World world, int entityId) {
        if (world instanceof CraftWorld craftWorld) {
            // Looks the numeric id up in the level; null when nothing matches or the world is not
            // a CraftWorld.
            Entity entity = craftWorld.getHandle().getEntity(entityId);
            if (entity == null) return null;
            return entity.getBukkitEntity();
        }
        return null;
    }
}
