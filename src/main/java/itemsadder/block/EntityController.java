/*
 * Connects plugin code to the server's internal entity objects by casting each Bukkit wrapper to
 * its Craft class and working on the handle it returns. Some methods change the server entity
 * directly (yaw, bounding box, attributes, level callback). Others build client-bound packets
 * (metadata, equipment, removal, attributes, spawn) and pass them to PacketManager or straight to
 * player connections, so those changes exist only on the clients that receive them. Reflection
 * looks up a dimensions field, a pickup-item method and a data accessor by type. Two static tables
 * are filled in static blocks: an all-air equipment list read by resetPlayerView, and a
 * type-to-category map read by getMobCategory.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.attribute.CraftAttribute;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

public class EntityController implements EntityBridge{

    /**
     * Built once and shared by every pair in equipmentSlots. Static initializers run in source
     * order, so this field and the list below are set before the static block that fills the list.
     */
    static ItemStack AIR_STACK = Items.AIR.m();

    /**
     * Raw list of (EquipmentSlot, ItemStack) pairs, one per slot, each holding AIR_STACK.
     * resetPlayerView sends it so viewers see nothing equipped.
     */
    static List equipmentSlots = new ArrayList<>();
    /**
     * First field of Entity whose type is EntityDimensions, looked up once per controller
     * instance. setEntityDimensions checks it for null and throws instead of writing.
     */
    Field dimensionsField = ReflectionUtil.findFieldByType(Entity.class, EntityDimensions.class);

    /**
     * Returns early when the handle's dL() already equals yaw, so an unchanged yaw sends no
     * packet.
     */
    @Override
    public void setEntityYaw(org.bukkit.entity.Entity entity, float yaw) {
        if (((CraftEntity)entity).getHandle().dL() == yaw) return;
        ((CraftEntity)entity).getHandle().w(yaw);
        // Armor stands only get the server-side change; every other entity type also gets a
        // head-rotation packet.
        if (entity.getType() != org.bukkit.entity.EntityType.ARMOR_STAND) {
            PacketContainer headRot = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
            headRot.getIntegers().write(0, entity.getEntityId());
            // Maps a 0-360 value onto a 0-256 byte: yaw 90 gives 64 and 180 gives 128. The int
            // cast truncates, and the byte cast wraps, so 360 gives 256 and then 0.
            headRot.getBytes().write(0, (byte) (int) (yaw * 256.0f / 360.0f));
            // One PacketContainer is built and reused for every player that LocationUtils returns
            // within radius 25 of the entity.
            for (Player p : LocationUtils.getNearbyPlayers(entity.getLocation(), 25)) PacketManager.sendPacket(p, headRot);
        }
    }

    @Override
    public float getEntityHeadYaw(org.bukkit.entity.Entity entity) {
        return ((CraftEntity)entity).getHandle().cA();
    }

    /**
     * Living entities read field aV from the living handle; any other entity falls back to the
     * same dL() value that setEntityYaw compares against.
     */
    @Override
    public float getEntityBodyYaw(org.bukkit.entity.Entity entity) {
        if (entity instanceof LivingEntity) {
            return ((CraftLivingEntity)entity).getHandle().aV;
        }
        return ((CraftEntity)entity).getHandle().dL();
    }

    @Override
    public void setEntityEyeHeight(org.bukkit.entity.Entity entity, float height) {
        ((CraftEntity)entity).getHandle().s(height);
    }

    @Override
    public void setEntityInvisible(org.bukkit.entity.Entity entity, boolean invisible) {
        ((CraftEntity)entity).getHandle().setInvisible(invisible);
        // The flag changes only on the server object, so resetEntity is called to push a metadata
        // packet with the new value to viewers.
        resetEntity(entity);
    }

    /**
     * Precondition: entity must be a CraftEntity, or the cast fails.
     */
    @Override
    public void resetEntity(org.bukkit.entity.Entity entity) {
        Entity nmsEntity = ((CraftEntity)entity).getHandle();
        // Carries only the values that differ from their defaults, not the entity's full data set.
        ClientboundSetEntityDataPacket metadataPacket = new ClientboundSetEntityDataPacket(
                nmsEntity.ao(),
                nmsEntity.getEntityData().getNonDefaultValues()
        );
        ((ServerChunkCache) nmsEntity.dV().S()).chunkMap.broadcast(nmsEntity, metadataPacket);
        // The same packet is also handed with the entity to PacketManager's attachEntity, after
        // the chunk map has broadcast it to the players tracking the entity.
        PacketManager.getService().attachEntity(nmsEntity, metadataPacket);
    }

    /**
     * Sets the STEP_HEIGHT attribute's base value; the entity must be living, or the cast fails.
     */
    @Override
    public void setEntityStep(org.bukkit.entity.Entity entity, float step) {
        ((CraftLivingEntity) entity).getHandle().g(Attributes.STEP_HEIGHT).setBaseValue((double) step);
    }

    /**
     * The box is centred on the entity's X and Z and sits on its Y. Example: at (10, 64, 10) with
     * x=1, y=2, z=1 the box runs from (9.5, 64, 9.5) to (10.5, 66, 10.5).
     */
    @Override
    public void setEntityBoxSize(org.bukkit.entity.Entity entity, double x, double y, double z) {
        ((CraftEntity) entity).getHandle().setBoundingBox(new AABB(
                entity.getLocation().getX()-x/2, entity.getLocation().getY(), entity.getLocation().getZ()-z/2,
                entity.getLocation().getX()+x/2, entity.getLocation().getY()+y, entity.getLocation().getZ()+z/2
        ));
    }

    /**
     * minX/maxX are min/max X, minY/maxY min/max Y and minZ/maxZ min/max Z.
     */
    @Override
    public void setEntityBounds(org.bukkit.entity.Entity entity, double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
        ((CraftEntity) entity).getHandle().setBoundingBox(new AABB(
                minX, minY, minZ,
                maxX, maxY, maxZ
        ));
    }

    /**
     * With detachFromBlock, the level callback is swapped for EntityInLevelCallback.NULL before
     * absMoveTo, so the move is not reported through the callback the entity had before.
     */
    @Override
    public void teleportEntityFacing(org.bukkit.entity.Entity entity, double x, double y, double z, float yaw, float pitch, boolean detachFromBlock) {
        Entity nmsEntity = ((CraftEntity)entity).getHandle();
        // Must come before the move; swapping it afterwards would let this move go through the old
        // callback.
        if (detachFromBlock) nmsEntity.setLevelCallback(EntityInLevelCallback.NULL);
        nmsEntity.absMoveTo(x, y, z, yaw, pitch);
        nmsEntity.r(yaw);
    }

    @Override
    public void moveEntity(org.bukkit.entity.Entity entity, double x, double y, double z) {
        ((CraftEntity)entity).getHandle().g(x, y, z);
    }

    /**
     * Does the same callback swap as teleportEntityFacing, without moving the entity.
     */
    @Override
    public void detachLevelCallback(org.bukkit.entity.Entity entity) {
        ((CraftEntity)entity).getHandle().setLevelCallback(EntityInLevelCallback.NULL);
    }

    /**
     * Writes the mob's aware field directly on the server mob; no packet is sent.
     */
    @Override
    public void setMobAware(Mob mob, boolean aware) {
        net.minecraft.world.entity.Mob mobNms = ((CraftMob) mob).getHandle();
        mobNms.aware = aware;
    }

    /**
     * Writes a new EntityDimensions into the reflected field. It keeps the handle's cS() value as
     * the third argument and builds default attachments for the new width and height.
     */
    @Override
    public void setEntityDimensions(org.bukkit.entity.Entity entity, float width, float height) {
        if (dimensionsField != null) {
            Entity nmsEntity = ((CraftEntity)entity).getHandle();
            ReflectionUtil.writeField(dimensionsField, nmsEntity, new EntityDimensions(width, height, nmsEntity.cS(), EntityAttachments.createDefault(width, height), true));
            nmsEntity.b(nmsEntity.dt());
        } else {
            // Fails loudly when the field lookup found nothing, rather than doing nothing.
            throw new RuntimeException("Can't set entity dimensions");
        }
    }

    /**
     * True only for CraftMob wrappers; other living entities and non-living entities give false.
     */
    @Override
    public boolean isMob(org.bukkit.entity.Entity entity) {
        return entity instanceof CraftMob;
    }

    /**
     * Only builds a remove packet for this one id and passes it with the player to hideItemFrom.
     * The entity itself stays in the world.
     */
    @Override
    public void hidePlayerEntity(Player player, int entityId) {
        ClientboundRemoveEntitiesPacket removeEntitiesPacket = new ClientboundRemoveEntitiesPacket(entityId);
        PacketManager.getService().hideItemFrom(player, removeEntitiesPacket);
    }

    /**
     * Puts every id into one packet; an empty array gives a packet that lists no ids.
     */
    @Override
    public void hidePlayerEntities(Player player, int... entityIds) {
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(entityIds);
        PacketManager.getService().hideItemFrom(player, packet);
    }

    /**
     * First method of AbstractArrow returning ItemStack, found in the static block below. While it
     * is null, getProjectileItemStack always returns null.
     */
    static Method pickupItemMethod;

    static {
        for (EquipmentSlot eqSlot : EquipmentSlot.values()) {
            equipmentSlots.add(new Pair<>(eqSlot, AIR_STACK));
        }
        pickupItemMethod = ReflectionUtil.findMethodByReturnType(AbstractArrow.class, ItemStack.class, 0);
        // A failed lookup is only logged, so the class still loads and the other methods keep
        // working.
        if (pickupItemMethod == null) {
            PluginLogger.error("Failed to find AbstractArrow getPickupItem method.");
        }
    };

    /**
     * Calls the reflected method on the arrow handle and returns a Bukkit copy of the stack it
     * gives back.
     */
    @Override
    public org.bukkit.inventory.ItemStack getProjectileItemStack(Projectile projectile) {
        if (pickupItemMethod == null) return null;
        // Only CraftArrow projectiles are handled; any other projectile type falls through to
        // null.
        if (projectile instanceof CraftArrow craftArrow) {
            try {
                Arrow nmsProjectile = craftArrow.getHandle();
                return CraftItemStack.asBukkitCopy((ItemStack) pickupItemMethod.invoke(nmsProjectile));
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public void sendEntityStatus(org.bukkit.entity.Entity entity, byte status) {
        Entity nmsEntity = ((CraftEntity)entity).getHandle();
        // Passes the status byte and the entity to broadcastEntityEvent; nothing on the entity is
        // changed here.
        nmsEntity.dV().broadcastEntityEvent(nmsEntity, status);
    }

    /**
     * Builds a Shulker object that is never added to the level, so it exists only on the clients
     * that receive the packets below.
     */
    @Override
    public int spawnClientShulker(Location location) {
        ServerLevel nmsWorld = ((CraftWorld)location.getWorld()).getHandle();
        Shulker shulker = new Shulker(EntityType.SHULKER, nmsWorld);
        shulker.setPos(location.getX(), location.getY(), location.getZ());
        shulker.setInvisible(true);
        shulker.setNoGravity(true);
        shulker.onInsideBubbleColumn(true);
        shulker.setDeltaMovement(Vec3.c);
        // Invisible and glowing are set before packDirty runs below, so the metadata packet
        // carries them.
        shulker.setGlowingTag(true);

        ClientboundAddEntityPacket spawnPacket = new ClientboundAddEntityPacket(
                shulker.ao(),
                shulker.cG(),
                shulker.du().x(),
                shulker.du().y(),
                shulker.du().z(),
                shulker.dN(),
                shulker.cA(),
                shulker.an(),
                0,
                shulker.dy(),
                shulker.cA()
        );
        // packDirty collects the values changed since construction, which include the flags set
        // above.
        List<SynchedEntityData.DataValue<?>> values = shulker.getEntityData().packDirty();
        ClientboundSetEntityDataPacket metadataPacket = new ClientboundSetEntityDataPacket(
                shulker.ao(),
                values
        );

        // The double cast through a raw List retypes the list as ServerPlayer elements without
        // checking them.
        for (ServerPlayer p : (List<ServerPlayer>) (List) nmsWorld.z()) {
            // Distance is measured from the shulker's position and must be strictly below 128
            // blocks.
            if (p.distanceTo(shulker) < 128) {
                p.f.send(spawnPacket);
                p.f.send(metadataPacket);
            }
        }

        // Returns the same value passed as the first argument of both packets.
        return shulker.ao();
    }

    @Override
    public void showEntityTo(Player player, LivingEntity livingEntity) {
        net.minecraft.world.entity.LivingEntity livingEntityHandle = ((CraftLivingEntity)livingEntity).getHandle();

        // The MAX_HEALTH base value is set to 1 on the server entity itself, not only for this
        // player.
        livingEntityHandle.g(Attributes.MAX_HEALTH).setBaseValue(1.);

        ClientboundUpdateAttributesPacket packet = new ClientboundUpdateAttributesPacket(
                livingEntityHandle.ao(),
                livingEntityHandle.fa().getSyncableAttributes()
        );
        // The syncable attributes go only to this player, through hideItemFrom.
        PacketManager.getService().hideItemFrom(player, packet);
    }

    // First EntityDataAccessor field declared in Entity; its value is sent with metadata id 0.
    EntityDataAccessor dataAccessor = (EntityDataAccessor) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0);

    /**
     * Rewrites an outgoing metadata packet inside a ProtocolLib event. It sets or clears bit 5 of
     * the flags value with id 0, starting from the entity's current server value, and the server
     * entity is left unchanged.
     */
    @Override
    public void setPacketInvisibleFlag(PacketEvent event, boolean invisible) {
        PacketContainer packetContainer = event.getPacket();
        org.bukkit.entity.Entity targetEntity = packetContainer.getEntityModifier(event.getPlayer().getWorld()).read(0);
        // No entity for the packet's id in the viewer's world means the packet is left as it is.
        if (targetEntity == null) return;
        // Precondition: the entity must be living, or the cast fails.
        net.minecraft.world.entity.LivingEntity targetLivingEntity = ((CraftLivingEntity) targetEntity).getHandle();
        ClientboundSetEntityDataPacket clientboundSetEntityDataPacket = (ClientboundSetEntityDataPacket) packetContainer.getHandle();
        List<SynchedEntityData.DataValue<?>> dataValues = clientboundSetEntityDataPacket.packedItems();
        // An empty value list is left as it is, so no flags entry is added to it.
        if (dataValues.isEmpty()) return;

        // Example: server flags 0b00000001 with invisible true gives 0b00100001 (33); with false,
        // bit 5 is cleared.
        SynchedEntityData.DataValue<?> newDataValue = SynchedEntityData.DataValue.create(dataAccessor,
                withFlag(invisible, (byte) targetLivingEntity.getEntityData().get(dataAccessor), 5));

        // Only the first entry with id 0 is replaced; any later entry with the same id is not
        // reached because of the return below.
        for(int i = 0; i < dataValues.size(); i++) {
            if (dataValues.get(i).id() == 0) {
                try{
                    dataValues.set(i, newDataValue);
                } catch (UnsupportedOperationException exception){
                    List<SynchedEntityData.DataValue<?>> anotherDataValue = new ArrayList<>(clientboundSetEntityDataPacket.packedItems());
                    anotherDataValue.set(i, newDataValue);
                    event.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(clientboundSetEntityDataPacket.id(), anotherDataValue)));

                }

                return;
            }
        }
        // No entry with id 0 was found, so the flags value is appended.
        try {
            dataValues.add(newDataValue);
        } catch (UnsupportedOperationException exception) {
            List<SynchedEntityData.DataValue<?>> anotherDataValue = new ArrayList<>(clientboundSetEntityDataPacket.packedItems());
            anotherDataValue.add(newDataValue);
            event.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(clientboundSetEntityDataPacket.id(), anotherDataValue)));
        }
    }

    /**
     * Sends a packet holding only the flags value, built from server state with bit 5 changed. The
     * server entity keeps its own value.
     */
    @Override
    public void sendInvisibleFlag(LivingEntity livingEntity, boolean invisible) {
        net.minecraft.world.entity.LivingEntity targetLivingEntity = ((CraftLivingEntity) livingEntity).getHandle();
        ClientboundSetEntityDataPacket newEntityDataPacket = new ClientboundSetEntityDataPacket(targetLivingEntity.ao(), List.of(
                SynchedEntityData.DataValue.create(dataAccessor,
                        withFlag(invisible, (byte) targetLivingEntity.getEntityData().get(dataAccessor), 5))));
        PacketManager.getService().attachEntity(targetLivingEntity, newEntityDataPacket);
    }

    /**
     * Sets or clears bit possibleFlag. Example: data 33 (0b00100001) with enable false and flag 5
     * gives 33 & ~32 = 1. A flag above 7 lands outside the byte and leaves data unchanged.
     */
    private byte withFlag(boolean enable, byte data, int possibleFlag){
        if(enable){
            return (byte) (data | 1 << possibleFlag);
        } else {
            return (byte) (data & ~(1 << possibleFlag));
        }
    }

    /**
     * Hides the player's equipment by sending all-air slots, flagged through
     * PacketManager.setCached before it goes out.
     */
    @Override
    public void resetPlayerView(Player player) {
        ServerPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
        ClientboundSetEquipmentPacket equipPacket = new ClientboundSetEquipmentPacket(player.getEntityId(), equipmentSlots);
        PacketManager.setCached(equipPacket, true);
        ((ServerChunkCache) nmsPlayer.dV().S()).chunkMap.broadcast(nmsPlayer, equipPacket);
        nmsPlayer.f.send(equipPacket);
    }

    /**
     * Undoes resetPlayerView by sending the player's real item for every slot, in the same two
     * ways.
     */
    @Override
    public void refreshPlayerView(Player player) {
        ServerPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
        List ignoredEqList = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack itemBySlot = nmsPlayer.getItemBySlot(slot);
            ignoredEqList.add(new Pair<>(slot, itemBySlot));
        }
        ClientboundSetEquipmentPacket equipPacket = new ClientboundSetEquipmentPacket(player.getEntityId(), ignoredEqList);
        ((ServerChunkCache) nmsPlayer.dV().S()).chunkMap.broadcast(nmsPlayer, equipPacket);
        nmsPlayer.f.send(equipPacket);
    }

    /**
     * Fills a fresh CompoundTag through h and matches it against nbtValueMatch; the entity must be
     * living, or the cast fails.
     */
    @Override
    public boolean hasEntityTag(org.bukkit.entity.Entity entity, NbtValueMatch nbtValueMatch) {
        net.minecraft.world.entity.LivingEntity livingEntity = ((CraftLivingEntity) entity).getHandle();
        CompoundTag container = new CompoundTag();
        livingEntity.h(container);
        return NmsBlockHandler2.matchesNbtValue(container, nbtValueMatch);

    }

    /**
     * True only for a Mob with a living target that has a melee, ranged or crossbow attack goal
     * among its available goals. Having such a goal is enough; the code does not check whether it
     * is running.
     */
    @Override
    public boolean isAttackingTarget(org.bukkit.entity.Entity entity) {
        if (entity instanceof Mob mob) {
            LivingEntity target = mob.getTarget();
            if (target == null || target.isDead()) return false;
            net.minecraft.world.entity.Mob entityNmsMob = ((CraftMob) mob).getHandle();
            return entityNmsMob.bF.getAvailableGoals().stream().anyMatch((g) -> {
                Goal goal = g.getGoal();
                if (goal instanceof MeleeAttackGoal) return true;
                if (goal instanceof RangedAttackGoal) return true;
                if (goal instanceof RangedCrossbowAttackGoal) return true;
                return false;
            });
        }
        return false;
    }

    /**
     * Turns the key into a string to look up the Bukkit attribute. An entity without that
     * attribute is skipped silently.
     */
    @Override
    public void setAttribute(LivingEntity livingEntity, NamespacedKey namespacedKey, double value) {
        AttributeInstance attributeInstance = livingEntity.getAttribute(CraftAttribute.stringToBukkit(namespacedKey.toString()));
        if (attributeInstance == null) return;
        attributeInstance.setBaseValue(value);
    }

	/**
	 * Returns null for non-mobs. Otherwise it uses e()'s bD() coordinates when e() is non-null and
	 * bJ() is true, and the look control's wanted point when not. Yaw and pitch are always copied
	 * from the entity's own location.
	 */
	@Override
	public Location getTargetLocation(LivingEntity livingEntity) {
		if (!(livingEntity instanceof CraftMob)) return null;
		net.minecraft.world.entity.Mob mobNms = ((CraftMob) livingEntity).getHandle();
		// A wanted point of exactly (0, 0, 0) returns null before the e() branch is tried, even
		// when that branch would apply.
		if (mobNms.getLookControl().getWantedX() == 0 && mobNms.getLookControl().getWantedY() == 0
				&& mobNms.getLookControl().getWantedZ() == 0) return null;
		if (mobNms.e() != null &&
				mobNms.e().bJ())
			return new Location(livingEntity.getWorld(), mobNms.e().bD().x, mobNms.e().bD().y,
					mobNms.e().bD().z, livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
		return new Location(livingEntity.getWorld(), mobNms.getLookControl().getWantedX(),
				mobNms.getLookControl().getWantedY(), mobNms.getLookControl().getWantedZ(),
				livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
	}

    /**
     * A null or non-Craft entity gives false. Otherwise true when onGroundNoBlocks is set, or when
     * aH() is false and dy().y is strictly below -0.08 (for example -0.1 passes and -0.08 does
     * not).
     */
    @Override
    public boolean isLivingEntityValid(@UnknownNullability LivingEntity entity) {
        if (entity instanceof CraftLivingEntity craftLivingEntity) {
            net.minecraft.world.entity.LivingEntity nmsEntity = craftLivingEntity.getHandle();
            return nmsEntity.onGroundNoBlocks || (!nmsEntity.aH() && nmsEntity.dy().y < -0.08);
        }
        return false;
    }

    /**
     * Raw map from Bukkit EntityType to the plugin's MobCategory, filled once below from the
     * entity-type registry.
     */
    static Map entityCategories = new HashMap<>();

    static {
        // Every registered type gets an entry; any server category not named in the switch maps to
        // MobCategory.MISC.
        BuiltInRegistries.ENTITY_TYPE.forEach((entityType -> {
            org.bukkit.entity.EntityType bukkitType = CraftEntityType.minecraftToBukkit(entityType);
            switch (entityType.getCategory()){
                case MONSTER -> entityCategories.put(bukkitType, MobCategory.MONSTER);
                case CREATURE -> entityCategories.put(bukkitType, MobCategory.CREATURE);
                case AMBIENT -> entityCategories.put(bukkitType, MobCategory.AMBIENT);
                case AXOLOTLS -> entityCategories.put(bukkitType, MobCategory.AXOLOTLS);
                case UNDERGROUND_WATER_CREATURE -> entityCategories.put(bukkitType, MobCategory.UNDERGROUND_WATER_CREATURE);
                case WATER_CREATURE -> entityCategories.put(bukkitType, MobCategory.WATER_CREATURE);
                case WATER_AMBIENT -> entityCategories.put(bukkitType, MobCategory.WATER_AMBIENT);
                default -> entityCategories.put(bukkitType, MobCategory.MISC);
            }
        }));
    }

    @Override
    public MobCategory getMobCategory(org.bukkit.entity.EntityType entityType) {
        // Types missing from the map give null.
        return (MobCategory) entityCategories.getOrDefault(entityType, null);
    }

    /**
     * Only NeutralMob handles are checked, calling a(...) with the target and getMinecraftWorld()
     * of its dV(). Every other entity gives false, and both entities must be living for the casts
     * to succeed.
     */
    @Override
    public boolean isAngryAt(LivingEntity livingEntity, LivingEntity target) {
        net.minecraft.world.entity.LivingEntity livingEntityNms = ((CraftLivingEntity) livingEntity).getHandle();
        if (livingEntityNms instanceof NeutralMob neutralMob) {
            net.minecraft.world.entity.LivingEntity targetMob = ((CraftLivingEntity) target).getHandle();
            return neutralMob.a(targetMob, targetMob.dV().getMinecraftWorld());
        }
        return false;
    }

    /**
     * Looks up the entity with b(uuid) on the world handle; gives null for a non-Craft world or
     * when nothing matches.
     */
    @Override
    public @Nullable org.bukkit.entity.Entity findEntityByUuid(@NotNull World world, UUID uuid) {
        if (world instanceof CraftWorld craftWorld) {
            Entity entity = craftWorld.getHandle().b(uuid);
            if (entity == null) return null;
            return entity.getBukkitEntity();
        }
        return null;
    }

    /**
     * Same as findEntityByUuid, but looks up the entity by its integer id with getEntity.
     */
    @Override
    public @Nullable org.bukkit.entity.Entity findEntityById(@NotNull World world, int id) {
        if (world instanceof CraftWorld craftWorld) {
            Entity entity = craftWorld.getHandle().getEntity(id);
            if (entity == null) return null;
            return entity.getBukkitEntity();
        }
        return null;
    }
}
