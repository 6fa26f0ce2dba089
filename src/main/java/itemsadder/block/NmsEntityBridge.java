/*
 * Implements EntityBridge by casting Bukkit entities, worlds and players to their CraftBukkit
 * wrappers and working on the underlying server handles. Many methods change handle state
 * directly, such as rotation, bounding box, dimensions, attributes or the level callback. Others
 * build clientbound packets and hand them to PacketManager, ProtocolLibrary or a player
 * connection, so that only clients see the change. Static initializers fill three shared tables
 * once at class load: an all-air equipment list, a reflected arrow pickup-item method and a map
 * from entity type to MobCategory. Two instance fields are located by reflection at construction,
 * and the entity-data accessor feeds both invisibility methods.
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
import net.minecraft.world.entity.EntityAttachments;
import net.minecraft.world.entity.EntityDimensions;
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
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

/**
 * Arguments are cast to CraftBukkit types, and any method without an instanceof check throws
 * ClassCastException when given another implementation.
 */
public class NmsEntityBridge implements EntityBridge {

    /**
     * A single air stack that every pair in equipmentList points to.
     */
    static ItemStack emptyItem = Items.AIR.m();
    /**
     * Holds each EquipmentSlot paired with the air stack, in EquipmentSlot.values() order, filled
     * by the static block below; resetPlayerView sends it to blank a player's visible gear.
     */
    static List equipmentList = new ArrayList();

    /**
     * Stays null when no EntityDimensions field is found, and setEntityDimensions then throws.
     */
    Field dimensionsField = ReflectionUtil.findFieldByType(net.minecraft.world.entity.Entity.class, EntityDimensions.class);

    static {
        for (EquipmentSlot value : EquipmentSlot.values()) {
            equipmentList.add(new Pair(value, emptyItem));
        }
    }

    /**
     * The first AbstractArrow method returning ItemStack (match index 0); while it is null,
     * getProjectileItemStack returns null.
     */
    static Method pickupItemMethod;

    static {
        pickupItemMethod = ReflectionUtil.findMethodByReturnType(AbstractArrow.class, ItemStack.class, 0);

        // Only logs, so class loading goes on without the method.
        if (pickupItemMethod == null) {
            PluginLogger.error("Failed to find AbstractArrow getPickupItem method.");
        }

    }

    @Override
    public void setEntityYaw(Entity entity, float yaw) {
        // Returns early when the handle value already equals yaw, so repeated calls with the same
        // angle send no packets.
        if (((CraftEntity) entity).getHandle().dP() == yaw) return;
        ((CraftEntity) entity).getHandle().v(yaw);
        // Armor stands get only the handle update, while other entities also send a head-rotation
        // packet to each player LocationUtils finds within 25 of the entity.
        if (entity.getType() != EntityType.ARMOR_STAND) {
            PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
            packet.getIntegers().write(0, entity.getEntityId());
            // Degrees are scaled to 256 steps per turn: 90 gives 64, and 270 gives 192, which the
            // byte cast turns into -64; -90 gives the same -64, so both name one angle.
            packet.getBytes().write(0, (byte) (yaw * 256 / 360));
            for (Player player : (List<Player>) LocationUtils.getNearbyPlayers(entity.getLocation(), 25)) {
                PacketManager.sendPacket(player, packet);
            }
        }
    }

    @Override
    public float getEntityHeadYaw(Entity entity) {
        return ((CraftEntity) entity).getHandle().cE();
    }

    @Override
    public float getEntityBodyYaw(Entity entity) {
        // Living entities report the body-rotation field of the living handle; other entities fall
        // back to the same handle value setEntityYaw compares against.
        if (entity instanceof LivingEntity) {
            return ((CraftLivingEntity) entity).getHandle().br;
        }
        return ((CraftEntity) entity).getHandle().dP();
    }

    @Override
    public void setEntityEyeHeight(Entity entity, float eyeHeight) {
        ((CraftEntity) entity).getHandle().s(eyeHeight);
    }

    @Override
    public void setEntityInvisible(Entity entity, boolean invisible) {
        ((CraftEntity) entity).getHandle().onAboveBubbleCol(invisible);
        // Rebroadcasts the synced data right after the handle change, so viewers get the new state
        // at once.
        resetEntity(entity);
    }

    /**
     * Sends one metadata packet carrying every non-default synced value two ways: through the
     * chunk map's broadcast and through PacketManager's attachEntity.
     */
    @Override
    public void resetEntity(Entity entity) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(nmsEntity.ar(), nmsEntity.au().getNonDefaultValues());
        ((ServerChunkCache) nmsEntity.ai().T()).chunkMap.broadcast(nmsEntity, packet);
        PacketManager.getService().attachEntity(nmsEntity, packet);
    }

    /**
     * The cast to a living handle throws for non-living entities; only the base value of step
     * height is set, so existing attribute modifiers still apply on top.
     */
    @Override
    public void setEntityStep(Entity bukkitEntity, float step) {
        ((CraftLivingEntity) bukkitEntity).getHandle().h(Attributes.STEP_HEIGHT).setBaseValue(step);
    }

    /**
     * The box is centred on the entity's x and z and rises from its feet: width 1, height 2 and
     * depth 1 at (10, 64, 5) give x 9.5 to 10.5, y 64 to 66 and z 4.5 to 5.5.
     */
    @Override
    public void setEntityBoxSize(Entity entity, double width, double height, double depth) {
        ((CraftEntity) entity).getHandle().setBoundingBox(new AABB(entity.getLocation().getX() - width / 2.0D, entity.getLocation().getY(), entity.getLocation().getZ() - depth / 2.0D, entity.getLocation().getX() + width / 2.0D, entity.getLocation().getY() + height, entity.getLocation().getZ() + depth / 2.0D));
    }

    /**
     * The arguments come grouped per axis (min and max X, then Y, then Z), but AABB takes all
     * minimums first, so they are reordered here.
     */
    @Override
    public void setEntityBounds(Entity entity, double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
        ((CraftEntity) entity).getHandle().setBoundingBox(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    @Override
    public void teleportEntityFacing(Entity bukkitEntity, double x, double y, double z, float yaw, float pitch, boolean removeFromCallback) {
        net.minecraft.world.entity.Entity entity = ((CraftEntity) bukkitEntity).getHandle();
        // Swaps in the no-op NULL callback before the move, so the move is not reported to the
        // previous callback; nothing here restores it.
        if (removeFromCallback)
            entity.setLevelCallback(EntityInLevelCallback.NULL);
        entity.absMoveTo(x, y, z, yaw, pitch);
        entity.r(yaw);
    }

    @Override
    public void moveEntity(Entity bukkitEntity, double x, double y, double z) {
        ((CraftEntity) bukkitEntity).getHandle().g(x, y, z);
    }

    /**
     * Does the same detachment as teleportEntityFacing with removeFromCallback set, without moving
     * the entity.
     */
    @Override
    public void detachLevelCallback(Entity bukkitEntity) {
        ((CraftEntity) bukkitEntity).getHandle().setLevelCallback(EntityInLevelCallback.NULL);
    }

    /**
     * Writes the handle's aware field directly, with no event or packet.
     */
    @Override
    public void setMobAware(Mob mob, boolean aware) {
        ((CraftMob) mob).getHandle().aware = aware;
    }

    @Override
    public void setEntityDimensions(Entity bukkitEntity, float width, float height) {
        // The field was looked up once at construction; if it was not found, every call throws
        // instead of silently doing nothing.
        if (dimensionsField != null) {
            net.minecraft.world.entity.Entity entity = ((CraftEntity) bukkitEntity).getHandle();
            // The arguments become the width and height of the new dimensions. The final
            // true marks them as fixed.
            ReflectionUtil.writeField(dimensionsField, entity, new EntityDimensions(width, height, entity.cW(), EntityAttachments.createDefault(width, height), true));
            entity.b(entity.dv());
        } else {
            throw new RuntimeException("Can't set entity dimensions");
        }
    }

    /**
     * Tests the CraftBukkit wrapper type, so a Mob from any other implementation gives false.
     */
    @Override
    public boolean isMob(Entity bukkitEntity) {
        return bukkitEntity instanceof CraftMob;
    }

    @Override
    public void hidePlayerEntity(Player player, int id) {
        // Removal is only on this player's client through hideItemFrom; the entity stays in the
        // server world.
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(new int[]{id});
        PacketManager.getService().hideItemFrom(player, packet);
    }

    @Override
    public void hidePlayerEntities(Player player, int... ids) {
        // Puts every id in one packet; an empty ids array still builds a packet with no ids.
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(ids);
        PacketManager.getService().hideItemFrom(player, packet);
    }

    @Override
    public org.bukkit.inventory.ItemStack getProjectileItemStack(Projectile projectile) {
        // Gives null when the reflected method is missing, when the projectile is not a
        // CraftArrow, or when the invoke fails after printing its stack trace.
        if (pickupItemMethod == null) return null;
        if (projectile instanceof CraftArrow) {
            try {
                Arrow arrow = ((CraftArrow) projectile).getHandle();
                // asBukkitCopy returns a copy, so editing the result leaves the arrow's own stack
                // unchanged.
                return CraftItemStack.asBukkitCopy((net.minecraft.world.item.ItemStack) pickupItemMethod.invoke(arrow));
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public void sendEntityStatus(Entity entity, byte id) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // The status byte's meaning depends on the entity type that receives it.
        nmsEntity.ai().broadcastEntityEvent(nmsEntity, id);
    }

    /**
     * Builds a shulker that is not added to the level here; it exists only as packets sent at call
     * time to players closer than 128, so players who arrive later never see it. The returned id
     * lets callers remove it later, for example with hidePlayerEntity.
     */
    @Override
    public int spawnClientShulker(Location loc) {
        ServerLevel level = ((CraftWorld) loc.getWorld()).getHandle();
        Shulker shulker = new Shulker(net.minecraft.world.entity.EntityType.SHULKER, level);
        shulker.setPos(loc.getX(), loc.getY(), loc.getZ());
        shulker.onAboveBubbleCol(true);
        shulker.setShiftKeyDown(true);
        shulker.setInvulnerable(true);
        shulker.setDeltaMovement(Vec3.c);
        shulker.setInvisible(true);
        ClientboundAddEntityPacket addEntityPacket = new ClientboundAddEntityPacket(shulker.ar(), shulker.cK(), shulker.dw().x(), shulker.dw().y(), shulker.dw().z(), shulker.dR(), shulker.cE(), shulker.ap(), 0, shulker.dA(), shulker.cE());
        // packDirty collects the synced values changed by the setters above, so the data packet
        // carries those flags.
        List list = shulker.au().packDirty();
        ClientboundSetEntityDataPacket dataPacket = new ClientboundSetEntityDataPacket(shulker.ar(), list);
        // Each player gets the add packet before the data packet, because the client needs the
        // entity to exist before it can apply data to it.
        for (ServerPlayer player : level.A()) {
            if (player.distanceTo(shulker) < 128) {
                player.g.send(addEntityPacket);
                player.g.send(dataPacket);
            }
        }
        return shulker.ar();
    }

    @Override
    public void showEntityTo(Player player, LivingEntity entity) {
        net.minecraft.world.entity.LivingEntity livingEntity = ((CraftLivingEntity) entity).getHandle();
        // The max-health change is real on the server; only the attribute update packet is limited
        // to this one player.
        livingEntity.h(Attributes.MAX_HEALTH).setBaseValue(1);
        ClientboundUpdateAttributesPacket packet = new ClientboundUpdateAttributesPacket(livingEntity.ar(), livingEntity.fg().getSyncableAttributes());
        PacketManager.getService().hideItemFrom(player, packet);
    }

    /**
     * The first EntityDataAccessor value found on the Entity class (index 0).
     * setPacketInvisibleFlag finds the entry to replace by data id 0, so this accessor and that id
     * must agree.
     */
    EntityDataAccessor dataAccessor = (EntityDataAccessor) ReflectionUtil.getFieldValueByType(net.minecraft.world.entity.Entity.class, EntityDataAccessor.class, 0);

    /**
     * Rewrites an outgoing metadata packet so that its flags byte carries the requested bit 5. The
     * byte is computed from the entity's current server value, not from the value already in the
     * packet.
     */
    @Override
    public void setPacketInvisibleFlag(PacketEvent event, boolean invisible) {
        PacketContainer packetContainer = event.getPacket();
        // Leaves the packet as it is when its entity id does not resolve in the receiving player's
        // world.
        Entity entity = (Entity) packetContainer.getEntityModifier(event.getPlayer().getWorld()).read(0);
        if (entity == null) return;
        // The cast requires a living entity; a metadata packet for any other entity throws here.
        net.minecraft.world.entity.LivingEntity entityRef = ((CraftLivingEntity) entity).getHandle();
        ClientboundSetEntityDataPacket packet = (ClientboundSetEntityDataPacket) packetContainer.getHandle();
        List list = packet.packedItems();
        // An empty packet is left alone instead of gaining a flags entry.
        if (list.isEmpty()) {
            return;
        }
        // Replaces the entry with data id 0 by the flags byte with bit 5 toggled
        SynchedEntityData.DataValue tag = SynchedEntityData.DataValue.create(dataAccessor, withFlagBit(invisible, (byte) entityRef.au().get(dataAccessor), 5));
        for (int i = 0; i < list.size(); i++) {
            if (((SynchedEntityData.DataValue) list.get(i)).id() == 0) {
                // Edits the packet's own list when it is mutable; an immutable list is copied,
                // changed and wrapped in a new packet with the same id, which replaces the event's
                // packet.
                try {
                    list.set(i, tag);
                } catch (UnsupportedOperationException ignored) {
                    List copy = new ArrayList<>(packet.packedItems());
                    copy.set(i, tag);
                    event.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(packet.id(), copy)));
                }
                // Only the first entry with id 0 is replaced.
                return;
            }
        }
        // No flags entry was present, so one is appended, with the same fallback for an immutable
        // list.
        try {
            list.add(tag);
        } catch (UnsupportedOperationException ignored) {
            List copy = new ArrayList<>(packet.packedItems());
            copy.add(tag);
            event.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(packet.id(), copy)));
        }
    }

    /**
     * Sends a one-entry metadata packet with bit 5 of the flags set or cleared; the server-side
     * value stays as it was, so the change exists only in what is sent.
     */
    @Override
    public void sendInvisibleFlag(LivingEntity entity, boolean invisible) {
        net.minecraft.world.entity.LivingEntity entityRef = ((CraftLivingEntity) entity).getHandle();
        PacketManager.getService().attachEntity(entityRef, new ClientboundSetEntityDataPacket(entityRef.ar(),
                List.of(SynchedEntityData.DataValue.create(dataAccessor,
                        withFlagBit(invisible, (byte) entityRef.au().get(dataAccessor), 5)))));
    }

    /**
     * Sets bit i when c is true and clears it otherwise, keeping the other bits: with b 0x01 and i
     * 5, true gives 0x21, and false on 0x21 gives 0x01.
     */
    private byte withFlagBit(boolean c, byte b, int i) {
        if (c) {
            return (byte) (b | (1 << i));
        }
        return (byte) (b & ~(1 << i));
    }

    /**
     * Makes the player's gear appear empty on clients by sending the shared all-air list; the
     * server inventory is untouched, and refreshPlayerView undoes it.
     */
    @Override
    public void resetPlayerView(Player player) {
        ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(player.getEntityId(), NmsEntityBridge.equipmentList);
        // The packet is marked cached in PacketManager before either send.
        PacketManager.setCached(packet, true);
        nmsPlayer.y().n().chunkMap.broadcast(nmsPlayer, packet);
        nmsPlayer.g.send(packet);
    }

    /**
     * Builds a fresh list from the item in each slot at call time, so clients see the real gear
     * again; unlike resetPlayerView, this packet is not marked cached.
     */
    @Override
    public void refreshPlayerView(Player player) {
        ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        List list = new ArrayList();
        for (EquipmentSlot value : EquipmentSlot.values()) {
            ItemStack item = nmsPlayer.getItemBySlot(value);
            list.add(new Pair(value, item));
        }
        ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(player.getEntityId(), list);
        nmsPlayer.y().n().chunkMap.broadcast(nmsPlayer, packet);
        nmsPlayer.g.send(packet);
    }

    @Override
    public boolean hasEntityTag(Entity entity, NbtValueMatch tag) {
        // The living-handle cast throws for non-living entities.
        net.minecraft.world.entity.LivingEntity entityRef = ((CraftLivingEntity) entity).getHandle();
        CompoundTag compound = new CompoundTag();
        // Passes a TagValueOutput that wraps the fresh compound, with a logging problem reporter,
        // to the handle's d method; the filled compound is then matched by
        // CustomBlockHandler.matchesNbt.
        entityRef.d(TagValueOutput.createWrappingGlobal(new ProblemReporter.j(LogUtils.getLogger()), compound));
        return CustomBlockHandler.matchesNbt(compound, tag);
    }

    @Override
    public boolean isAttackingTarget(Entity entity) {
        if (!(entity instanceof Mob)) return false;
        LivingEntity target = ((Mob) entity).getTarget();
        // A missing or dead target gives false before the goal list is checked.
        if(target == null || target.isDead()) return false;
        net.minecraft.world.entity.Mob entityRef = ((CraftMob) entity).getHandle();
        // Needs only a melee, ranged or crossbow attack goal to be registered; the goal does not
        // have to be running.
        return entityRef.ch.getAvailableGoals().stream().anyMatch((wrappedGoal) -> {
            Goal goal = wrappedGoal.getGoal();
            return goal instanceof MeleeAttackGoal || goal instanceof RangedAttackGoal || goal instanceof RangedCrossbowAttackGoal;
        });
    }

    @Override
    public void setAttribute(LivingEntity entity, NamespacedKey attribute, double value) {
        // The attribute is resolved from the key's string form; when the entity lacks that
        // attribute, it is left unchanged.
        AttributeInstance instance = entity.getAttribute(CraftAttribute.stringToBukkit(attribute.toString()));
        if (instance == null) {
            return;
        }
        instance.setBaseValue(value);
    }

    @Override
    public Location getTargetLocation(LivingEntity livingEntity) {
        if (!(livingEntity instanceof CraftMob)) {
            return null;
        }
        net.minecraft.world.entity.Mob mob = ((CraftMob) livingEntity).getHandle();
        // All three wanted coordinates being exactly 0 is taken to mean there is no move target,
        // so null is returned.
        if (mob.P().getWantedX() == 0 && mob.P().getWantedY() == 0 && mob.P().getWantedZ() == 0) {
            return null;
        }
        // When e() is non-null and its bO() check passes, its bI() position replaces the wanted
        // coordinates; yaw and pitch always come from the entity's current location.
        if (mob.e() != null && mob.e().bO()) {
            return new Location(livingEntity.getWorld(), mob.e().bI().x, mob.e().bI().y, mob.e().bI().z, livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
        } else {
            return new Location(livingEntity.getWorld(), mob.P().getWantedX(), mob.P().getWantedY(), mob.P().getWantedZ(), livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
        }
    }

    @Override
    public boolean isLivingEntityValid(@UnknownNullability LivingEntity livingEntity) {
        // Gives false for null and for anything that is not a CraftLivingEntity.
        if (!(livingEntity instanceof CraftLivingEntity)) return false;
        net.minecraft.world.entity.LivingEntity nmsLivingEntity = ((CraftLivingEntity) livingEntity).getHandle();
        // && binds tighter than ||, so bB alone gives true; without it, both a false aK() and a
        // dA() z below -0.08 are needed.
        return nmsLivingEntity.bB || !nmsLivingEntity.aK() && nmsLivingEntity.dA().z < -0.08D;
    }

    @Override
    public MobCategory getMobCategory(EntityType type) {
        // Types missing from the map give null, not MISC.
        return (MobCategory) categoryMap.getOrDefault(type, null);
    }

    @Override
    public boolean isAngryAt(LivingEntity entity, LivingEntity targetEntity) {
        // Always false unless entity is a NeutralMob.
        if (((CraftLivingEntity) entity).getHandle() instanceof NeutralMob) {
            NeutralMob neutralMob = (NeutralMob) ((CraftLivingEntity) entity).getHandle();
            // The target is cast without a check, so a non-Craft target throws once the entity is
            // neutral.
            net.minecraft.world.entity.LivingEntity target = ((CraftLivingEntity) targetEntity).getHandle();

            return neutralMob.a(target, target.ai().getMinecraftWorld());
        }
        return false;
    }

    @Override
    public @Nullable org.bukkit.entity.Entity findEntityByUuid(@NotNull World world, UUID uuid) {
        if (world instanceof CraftWorld) {
            net.minecraft.world.entity.Entity entity = ((CraftWorld) world).getHandle().b(uuid);
            return entity == null ? null : entity.getBukkitEntity();
        }
        return null;
    }

    @Override
    public @Nullable org.bukkit.entity.Entity findEntityById(@NotNull World world, int id) {
        if (world instanceof CraftWorld) {
            net.minecraft.world.entity.Entity entity = ((CraftWorld) world).getHandle().getEntity(id);
            return entity == null ? null : entity.getBukkitEntity();
        }
        return null;
    }

    /**
     * Static fields and blocks run in textual order, so this map exists before the block below
     * fills it.
     */
    static Map categoryMap = new HashMap<>();

    static {
        // Each registered type is mapped to the MobCategory with the same name. MISC and any
        // category not listed fall to MISC, and a repeated Bukkit type overwrites the earlier
        // entry.
        BuiltInRegistries.ENTITY_TYPE.forEach((nmsType) -> {
            EntityType type = CraftEntityType.minecraftToBukkit(nmsType);
            switch (nmsType.getCategory()) {
                case MONSTER:
                    categoryMap.put(type, MobCategory.MONSTER);
                    break;
                case CREATURE:
                    categoryMap.put(type, MobCategory.CREATURE);
                    break;
                case AMBIENT:
                    categoryMap.put(type, MobCategory.AMBIENT);
                    break;
                case AXOLOTLS:
                    categoryMap.put(type, MobCategory.AXOLOTLS);
                    break;
                case UNDERGROUND_WATER_CREATURE:
                    categoryMap.put(type, MobCategory.UNDERGROUND_WATER_CREATURE);
                    break;
                case WATER_CREATURE:
                    categoryMap.put(type, MobCategory.WATER_CREATURE);
                    break;
                case WATER_AMBIENT:
                    categoryMap.put(type, MobCategory.WATER_AMBIENT);
                    break;
                case MISC:
                default:
                    categoryMap.put(type, MobCategory.MISC);
            }
        });
    }
}
