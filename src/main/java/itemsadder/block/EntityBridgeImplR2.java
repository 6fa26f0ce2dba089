/*
 * Maps Bukkit entities to the server's internal entity objects and back. It edits rotation,
 * bounding boxes, dimensions, attributes and mob fields, then keeps clients in step by building
 * entity packets and sending them through chunk-map broadcasts, ProtocolLib or the PacketManager
 * service. Invisibility works at two levels: setEntityInvisible changes the server flag and
 * resyncs, while setPacketInvisibleFlag and sendInvisibleFlag only rewrite bit 5 of the flags byte
 * in outgoing data. Reflected members and lookup tables are resolved once, at class load or
 * construction, and then reused by every call.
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
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.attribute.CraftAttribute;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R2.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

public class EntityBridgeImplR2 implements EntityBridge {
	static ItemStack emptyItem = Items.AIR.n();
	/**
	 * Filled by the first static block with one pair per equipment slot, all holding emptyItem;
	 * resetPlayerView sends it to blank a player's visible gear.
	 */
	static List emptyEquipmentList = new ArrayList();
	/**
	 * Resolved by type, so it holds the first Entity field declared as EntityDimensions, or null
	 * if there is none; setEntityDimensions throws in that case.
	 */
	Field entityDimensionsField = ReflectionUtil.findFieldByType(Entity.class, EntityDimensions.class);
	/**
	 * Set by the static block to the first AbstractArrow method returning ItemStack; it stays null
	 * if the lookup fails, and getProjectileItemStack then always returns null.
	 */
	static Method pickupItemMethod;

	@Override
	public void setEntityYaw(org.bukkit.entity.Entity bukkitEntity, float yaw) {
		Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		// Returns early when the value read back already equals yaw, so unchanged calls send no
		// packet.
		if (entity.dM() == yaw) return;
		entity.v(yaw);

		// Armor stands get only the server-side change; every other type also gets a head rotation
		// packet.
		if (bukkitEntity.getType() != org.bukkit.entity.EntityType.ARMOR_STAND) {
			// Send a head rotation packet to the nearby players
			PacketContainer headRotationPacket = ProtocolLibrary.getProtocolManager()
					.createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
			headRotationPacket.getIntegers().write(0, bukkitEntity.getEntityId());
			// Converts degrees to the protocol's 256-step angle byte, e.g. yaw 90 gives 64, and
			// yaw 270 gives 192, which wraps to -64 as a byte.
			headRotationPacket.getBytes().write(0, (byte) (256.0f * yaw / 360.0f));
			// Only players returned for a radius of 25 around the entity receive the packet;
			// others see the change only through normal tracking.
			for (org.bukkit.entity.Player watcher : LocationUtils.getNearbyPlayers(bukkitEntity.getLocation(), 25)) {
				PacketManager.sendPacket(watcher, headRotationPacket);
			}
		}
	}

	@Override
	public float getEntityHeadYaw(org.bukkit.entity.Entity bukkitEntity) {
		Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		return entity.cA();
	}

	@Override
	public float getEntityBodyYaw(org.bukkit.entity.Entity bukkitEntity) {
		// Living entities report the rotA field; other entities fall back to the same accessor
		// that setEntityYaw compares against.
		if (bukkitEntity instanceof LivingEntity)
			return ((CraftLivingEntity)bukkitEntity).getHandle().rotA;
		Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		return entity.dM();
	}

	@Override
	public void setEntityEyeHeight(org.bukkit.entity.Entity bukkitEntity, float eyeHeight) {
		Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		entity.r(eyeHeight);
	}

	@Override
	public void setEntityInvisible(org.bukkit.entity.Entity bukkitEntity, boolean invisible) {
		Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		entity.setInvisible(invisible);
		// The flag change alone is not pushed to clients here, so resetEntity resends the entity
		// data.
		resetEntity(bukkitEntity);
	}

	@Override
	public void resetEntity(org.bukkit.entity.Entity bukkitEntity) {
		Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		// Sends all non-default data values rather than only dirty ones, so watchers get a full
		// resync; the same packet is then passed to attachEntity.
		ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(entity.ar(),
				entity.au().getNonDefaultValues());
		((ServerChunkCache) entity.dW().R()).chunkMap.broadcast(entity, packet);
		PacketManager.getService().attachEntity(entity, packet);
	}

	@Override
	public void setEntityStep(org.bukkit.entity.Entity bukkitEntity, float step) {
		net.minecraft.world.entity.LivingEntity entity = ((CraftLivingEntity) bukkitEntity).getHandle();
		// Requires a living entity; the cast fails for any other Bukkit entity.
		entity.g(Attributes.STEP_HEIGHT).setBaseValue(step);
	}

	@Override
	public void setEntityBoxSize(org.bukkit.entity.Entity bukkitEntity, double width, double height, double depth) {
		Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		// The box is centred on X and Z and rests on the entity's Y, e.g. width 1, height 2 at
		// (10, 64, 10) gives X 9.5 to 10.5, Y 64 to 66.
		entity.setBoundingBox(new AABB(bukkitEntity.getLocation().getX()-width/2,
				bukkitEntity.getLocation().getY(),
				bukkitEntity.getLocation().getZ()-depth/2,
				bukkitEntity.getLocation().getX()+width/2,
				bukkitEntity.getLocation().getY()+height,
				bukkitEntity.getLocation().getZ()+depth/2));
	}

	@Override
	public void setEntityBounds(org.bukkit.entity.Entity bukkitEntity, double x1, double x2, double y1, double y2, double z1, double z2) {
		Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		// Parameters come in pairs per axis and are reordered into AABB's min corner then max
		// corner order.
		entity.setBoundingBox(new AABB(x1, y1, z1, x2, y2, z2));
	}

	@Override
	public void teleportEntityFacing(org.bukkit.entity.Entity bukkitEntity, double x, double y, double z, float yaw, float pitch, boolean unregister) {
		Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		// Swapping in the NULL callback before the move means the move is no longer reported
		// through the entity's previous level callback.
		if (unregister) {
			entity.setLevelCallback(EntityInLevelCallback.NULL);
		}
		entity.absMoveTo(x, y, z, yaw, pitch);
		entity.q(yaw);
	}

	@Override
	public void moveEntity(org.bukkit.entity.Entity bukkitEntity, double x, double y, double z) {
		Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		entity.absMoveTo(x, y, z);
	}

	@Override
	public void detachLevelCallback(org.bukkit.entity.Entity bukkitEntity) {
		Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		entity.setLevelCallback(EntityInLevelCallback.NULL);
	}

	@Override
	public void setMobAware(Mob mob, boolean aware) {
		net.minecraft.world.entity.Mob entity = ((CraftMob) mob).getHandle();
		entity.aware = aware;
	}

	@Override
	public void setEntityDimensions(org.bukkit.entity.Entity bukkitEntity, float width, float height) {
		// The field is resolved at construction; if that failed, the method throws instead of
		// leaving the dimensions unchanged.
		if (entityDimensionsField != null) {
			Entity entity = ((CraftEntity) bukkitEntity).getHandle();
			ReflectionUtil.writeField(entityDimensionsField, entity, new EntityDimensions(width, height, entity.cS(),
					EntityAttachments.createDefault(width, height), true));
			// Applies the new dimensions right after the field write, before any other call reads
			// them.
			entity.b(entity.du());
		} else {
			throw new RuntimeException("Can't set entity dimensions");
		}
	}

	@Override
	public boolean isMob(org.bukkit.entity.Entity bukkitEntity) {
		return bukkitEntity instanceof CraftMob;
	}

	@Override
	public void hidePlayerEntity(Player to, int entityId) {
		// Wraps the single id in an array and hands the removal packet to hideItemFrom for that
		// one player.
		ClientboundRemoveEntitiesPacket removeEntityPacket = new ClientboundRemoveEntitiesPacket(new int[]{entityId});
		PacketManager.getService().hideItemFrom(to, removeEntityPacket);
	}

	@Override
	public void hidePlayerEntities(Player to, int... entityIds) {
		// An empty varargs call still builds a packet, with an empty id array.
		ClientboundRemoveEntitiesPacket removeEntityPacket = new ClientboundRemoveEntitiesPacket(entityIds);
		PacketManager.getService().hideItemFrom(to, removeEntityPacket);
	}

	@Override
	public org.bukkit.inventory.ItemStack getProjectileItemStack(Projectile projectile) {
		// Returns null when the reflected method is missing, when the projectile is not an arrow,
		// or when the invocation throws, after printing the trace.
		if (pickupItemMethod == null)
			return null;
		if (projectile instanceof org.bukkit.craftbukkit.v1_21_R2.entity.CraftArrow) {
			org.bukkit.craftbukkit.v1_21_R2.entity.CraftArrow craftArrow = (org.bukkit.craftbukkit.v1_21_R2.entity.CraftArrow) projectile;
			try {
				Arrow vanillaArrow = craftArrow.getHandle();
				ItemStack item = (ItemStack) pickupItemMethod.invoke(vanillaArrow);
				// Hands back a Bukkit copy of the item returned by the reflected method.
				return CraftItemStack.asBukkitCopy(item);
			} catch (IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void sendEntityStatus(org.bukkit.entity.Entity bukkitEntity, byte status) {
		Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		// The status byte is passed through unchanged to every client that receives the level's
		// entity event.
		entity.dW().broadcastEntityEvent(entity, status);
	}

	@Override
	public int spawnClientShulker(Location location) {
		ServerLevel level = ((CraftWorld) location.getWorld()).getHandle();
		// The shulker is built only to produce packets; it is not added to the level here.
		Shulker shulker = new Shulker(EntityType.SHULKER, level);
		shulker.setPos(location.getX(), location.getY(), location.getZ());
		shulker.setInvisible(true);
		shulker.setNoGravity(true);
		shulker.setInvulnerable(true);
		shulker.push(Vec3.c);

		shulker.setGlowingTag(true);

		// All properties are set before the packets are built, so both packets carry them.
		ClientboundAddEntityPacket addPacket = new ClientboundAddEntityPacket(shulker.ar(), shulker.cG(),
				shulker.dv().x(), shulker.dv().y(), shulker.dv().z(), shulker.dO(), shulker.cA(), shulker.aq(),
				0, shulker.dz(), shulker.cA());
		// packDirty gathers the data values changed since construction, such as the invisible and
		// glowing flags.
		List metaItems = shulker.au().packDirty();

		ClientboundSetEntityDataPacket dataPacket = new ClientboundSetEntityDataPacket(shulker.ar(), metaItems);
		for (ServerPlayer player : level.y()) {
			// Only players in the shulker's level and strictly closer than 128 blocks get the
			// packets.
			if (player.distanceTo(shulker) < 128) {
				player.f.send(addPacket);
				player.f.send(dataPacket);
			}
		}

		// The returned id is the one both packets carry.
		return shulker.ar();
	}

	@Override
	public void showEntityTo(Player player, LivingEntity entity) {
		net.minecraft.world.entity.LivingEntity mcEntity = ((CraftLivingEntity) entity).getHandle();
		// Changes the server-side base value of MAX_HEALTH to 1.0, not only the packet.
		mcEntity.g(Attributes.MAX_HEALTH).setBaseValue(1.0d);

		ClientboundUpdateAttributesPacket packet = new ClientboundUpdateAttributesPacket(mcEntity.ar(),
				mcEntity.eY().getSyncableAttributes());
		// The attributes packet goes only to the given player, through hideItemFrom.
		PacketManager.getService().hideItemFrom(player, packet);
	}

	/**
	 * Takes the first EntityDataAccessor-typed field value of Entity; both invisibility methods
	 * read and write the shared flags byte through it.
	 */
	EntityDataAccessor sharedFlagsAccessor = (EntityDataAccessor) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0);

	static {
		// Runs after emptyItem and emptyEquipmentList are initialised, since static initialisers
		// run in textual order.
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			emptyEquipmentList.add(new Pair(slot, emptyItem));
		}
		pickupItemMethod = ReflectionUtil.findMethodByReturnType(AbstractArrow.class, ItemStack.class, 0);
		if (pickupItemMethod == null) {
			PluginLogger.error("Failed to find AbstractArrow getPickupItem method.");
		}
	}

	@Override
	public void setPacketInvisibleFlag(PacketEvent event, boolean makeInvisible) {
		PacketContainer packet = event.getPacket();
		// ProtocolLib resolves the packet's entity id in the receiving player's world; an unknown
		// id yields null and the packet is left untouched.
		org.bukkit.entity.Entity bukkitEntity = packet.getEntityModifier(event.getPlayer().getWorld()).read(0);

		if (bukkitEntity == null)
			return;

		// Assumes the entity is living; the cast fails for other types.
		net.minecraft.world.entity.LivingEntity entity = ((CraftLivingEntity) bukkitEntity).getHandle();
		ClientboundSetEntityDataPacket rotPacket = (ClientboundSetEntityDataPacket) packet.getHandle();

		List items = rotPacket.packedItems();
		// A packet with no data entries is left untouched and gets no flag entry added.
		if (items.isEmpty())
			return;

		// The flag byte comes from the server's current entity data, not from the packet. Bit 5 is
		// set when makeInvisible is true and cleared otherwise.
		SynchedEntityData.DataValue invisible = SynchedEntityData.DataValue.create(sharedFlagsAccessor,
				applySharedFlag(makeInvisible, ((Byte) entity.au().get(sharedFlagsAccessor)).byteValue(), 5));

		// Only the first entry with id 0 is replaced. If none exists, the value is appended, to a
		// copy when the list is immutable.
		for (int i = 0; i < items.size(); ++i) {
			SynchedEntityData.DataValue item = (SynchedEntityData.DataValue) items.get(i);
			// Entries with id 0 are treated as the shared flags entry.
			if (item.id() == 0) {
				try {
					// Tries in-place replacement first; if the list rejects writes, a copy with
					// the replaced entry becomes a new packet on the event.
					items.set(i, invisible);
				} catch (UnsupportedOperationException ignore) {
					// The packed items list may be immutable
					List copiedItems = new ArrayList(rotPacket.packedItems());
					copiedItems.set(i, invisible);
					event.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(rotPacket.id(), copiedItems)));
				}
				// Stops after the first match, so later entries with id 0 stay as they were.
				return;
			}
		}
		// No flags entry was found, so the new value is appended, again falling back to a copied
		// list and a replacement packet.
		try {
			items.add(invisible);
		} catch (UnsupportedOperationException ignore) {
			List copiedItems = new ArrayList(rotPacket.packedItems());
			copiedItems.add(invisible);
			event.setPacket(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new ClientboundSetEntityDataPacket(rotPacket.id(), copiedItems)));
		}
	}

	@Override
	public void sendInvisibleFlag(LivingEntity livingEntity, boolean invisible) {
		net.minecraft.world.entity.LivingEntity entity = ((CraftLivingEntity) livingEntity).getHandle();
		// Builds a packet carrying only the flags entry, derived from the server's current byte;
		// the server-side flags are not changed.
		ClientboundSetEntityDataPacket invisiblePacket = new ClientboundSetEntityDataPacket(entity.ar(),
				List.of(SynchedEntityData.DataValue.create(sharedFlagsAccessor, applySharedFlag(
						invisible, ((Byte) entity.au().get(sharedFlagsAccessor)).byteValue(), 5))));
		PacketManager.getService().attachEntity(entity, invisiblePacket);
	}

	/**
	 * Sets or clears one bit, e.g. current 1 and index 5: setting gives 1 | 32 = 33, clearing 33
	 * gives 33 & ~32 = 1.
	 */
	private byte applySharedFlag(boolean apply, byte current, int index) {
		if (apply) {
			return (byte) (current | (1 << index));
		} else {
			return (byte) (current & ((byte) ~(1 << index)));
		}
	}

	@Override
	public void resetPlayerView(org.bukkit.entity.Player bukkitSender) {
		ServerPlayer player = ((CraftPlayer) bukkitSender).getHandle();
		// Every slot is sent as emptyItem, whatever the player actually wears.
		ClientboundSetEquipmentPacket equip = new ClientboundSetEquipmentPacket(bukkitSender.getEntityId(), emptyEquipmentList);
		// Marks the packet through PacketManager.setCached before it is broadcast and sent.
		PacketManager.setCached(equip, true);
		ServerChunkCache chunkProviderServer = (ServerChunkCache) player.dW().R();
		// The packet is broadcast through the chunk map and then also passed to send on player.f.
		chunkProviderServer.chunkMap.broadcast(player, equip);
		player.f.send(equip);
	}

	@Override
	public void refreshPlayerView(org.bukkit.entity.Player bukkitSender) {
		ServerPlayer player = ((CraftPlayer) bukkitSender).getHandle();
		List equipmentList = new ArrayList();
		// Reads the real item in every slot, so this restores what resetPlayerView blanked.
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack item = player.getItemBySlot(slot);
			equipmentList.add(new Pair(slot, item));
		}
		ClientboundSetEquipmentPacket equip = new ClientboundSetEquipmentPacket(bukkitSender.getEntityId(), equipmentList);
		ServerChunkCache chunkProviderServer = (ServerChunkCache) player.dW().R();
		chunkProviderServer.chunkMap.broadcast(player, equip);
		player.f.send(equip);
	}

	@Override
	public boolean hasEntityTag(org.bukkit.entity.Entity bukkitEntity, NbtValueMatch valueMatch) {
		net.minecraft.world.entity.LivingEntity entity = ((CraftLivingEntity) bukkitEntity).getHandle();
		CompoundTag entityTag = new CompoundTag();
		// The entity is written into a fresh tag and then matched against the path; it must be a
		// living entity for the cast.
		entity.saveWithoutId(entityTag);
		return NmsBlockHandler.matchesNbtPath(entityTag, valueMatch);
	}

	@Override
	public boolean isAttackingTarget(org.bukkit.entity.Entity bukkitEntity) {
		if (bukkitEntity instanceof Mob) {
			Mob mob = (Mob) bukkitEntity;
			LivingEntity target = mob.getTarget();
			// A missing or dead target gives false before any goal is examined.
			if (target != null && !target.isDead()) {
				// Only the goal's type is checked, so a matching goal counts whether or not it is
				// currently running.
				return ((CraftMob) bukkitEntity).getHandle().bT.getAvailableGoals().stream().anyMatch(
						goal -> {
							Goal goalObj = goal.getGoal();
							if (goalObj instanceof net.minecraft.world.entity.ai.goal.MeleeAttackGoal ||
									goalObj instanceof RangedAttackGoal ||
									goalObj instanceof RangedCrossbowAttackGoal) {
								return true;
							}
							return false;
						});
			}
		}
		return false;
	}

	@Override
	public void setAttribute(LivingEntity livingEntity, NamespacedKey key, double d) {
		AttributeInstance attributeInstance = livingEntity.getAttribute(CraftAttribute.stringToBukkit(key.toString()));
		// Entities without that attribute are left unchanged.
		if (attributeInstance == null) return;
		attributeInstance.setBaseValue(d);
	}

	@Override
	public Location getTargetLocation(LivingEntity livingEntity) {
		if (!(livingEntity instanceof CraftMob))
			return null;
		net.minecraft.world.entity.Mob entity =
				((CraftMob) livingEntity).getHandle();
		// Wanted coordinates of exactly 0, 0, 0 count as unset, so a real destination at the
		// origin also yields null.
		if (entity.H().getWantedX() == 0.0 && entity.H().getWantedY() == 0.0 && entity.H().getWantedZ() == 0.0)
			return null;
		// When O_() is non-null and bL() is true, its bF() position wins over the wanted
		// coordinates.
		if (entity.O_() != null && entity.O_().bL()) {
			return new Location(livingEntity.getWorld(), entity.O_().bF().x, entity.O_().bF().y,
					entity.O_().bF().z, livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
		}
		// The result keeps the mob's own yaw and pitch; only the position is taken from the mob's
		// state.
		return new Location(livingEntity.getWorld(), entity.H().getWantedX(), entity.H().getWantedY(), entity.H().getWantedZ(),
				livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
	}

	@Override
	public boolean isLivingEntityValid(@UnknownNullability LivingEntity bukkitEntity) {
		// Null or non-Craft entities give false.
		if (!(bukkitEntity instanceof CraftLivingEntity)) return false;
		net.minecraft.world.entity.LivingEntity entity = ((CraftLivingEntity) bukkitEntity).getHandle();
		// True if jumping is set, or if aJ() is false and the z part of dz() is below -0.08; for
		// example -0.1 passes and exactly -0.08 does not.
		return entity.jumping || (!entity.aJ() && entity.dz().z < -0.08D);
	}

	/**
	 * Filled once at class load by the static block below, and only read afterwards.
	 */
	static Map mobCategoryByType = new HashMap();

	static {
		// Each registered entity type gets an entry; categories not listed fall through to MISC.
		BuiltInRegistries.ENTITY_TYPE.forEach((entityType) -> {
					org.bukkit.entity.EntityType bukkitEntityType = CraftEntityType.minecraftToBukkit(entityType);
					switch (entityType.getCategory()) {
						case MONSTER:
							mobCategoryByType.put(bukkitEntityType, MobCategory.MONSTER);
							break;
						case CREATURE:
							mobCategoryByType.put(bukkitEntityType, MobCategory.CREATURE);
							break;
						case AMBIENT:
							mobCategoryByType.put(bukkitEntityType, MobCategory.AMBIENT);
							break;
						case AXOLOTLS:
							mobCategoryByType.put(bukkitEntityType, MobCategory.AXOLOTLS);
							break;
						case UNDERGROUND_WATER_CREATURE:
							mobCategoryByType.put(bukkitEntityType, MobCategory.UNDERGROUND_WATER_CREATURE);
							break;
						case WATER_CREATURE:
							mobCategoryByType.put(bukkitEntityType, MobCategory.WATER_CREATURE);
							break;
						case WATER_AMBIENT:
							mobCategoryByType.put(bukkitEntityType, MobCategory.WATER_AMBIENT);
							break;
						case MISC:
						default:
							mobCategoryByType.put(bukkitEntityType, MobCategory.MISC);
							break;
					}
				}
		);
	}

	@Override
	public MobCategory getMobCategory(org.bukkit.entity.EntityType bukkitEntityType) {
		// Types without an entry give null.
		return (MobCategory) mobCategoryByType.getOrDefault(bukkitEntityType, null);
	}

	@Override
	public boolean isAngryAt(LivingEntity bukkitAttacker, LivingEntity bukkitTarget) {
		net.minecraft.world.entity.LivingEntity attacker = ((CraftLivingEntity) bukkitAttacker).getHandle();
		// Only NeutralMob attackers are checked; every other attacker gives false.
		if (attacker instanceof NeutralMob) {
			NeutralMob angryMob = (NeutralMob) attacker;
			net.minecraft.world.entity.LivingEntity target = ((CraftLivingEntity) bukkitTarget).getHandle();
			// The world passed to a() comes from the target, not from the attacker.
			return angryMob.a(target, target.dW().getMinecraftWorld());
		}

		return false;
	}

	@Override
	public @Nullable org.bukkit.entity.Entity findEntityByUuid(@NotNull World world, UUID id) {
		// Worlds that are not CraftWorld instances, and ids with no match, give null.
		if (world instanceof CraftWorld) {
			CraftWorld craftWorld = (CraftWorld) world;
			Entity entity = craftWorld.getHandle().getEntity(id);
			if (entity == null) return null;
			return entity.getBukkitEntity();
		}
		return null;
	}

	@Override
	public @Nullable org.bukkit.entity.Entity findEntityById(@NotNull World world, int id) {
		// Same lookup as findEntityByUuid, but keyed by the numeric entity id.
		if (world instanceof CraftWorld) {
			CraftWorld craftWorld = (CraftWorld) world;
			Entity entity = craftWorld.getHandle().getEntity(id);
			if (entity == null) return null;
			return entity.getBukkitEntity();
		}
		return null;
	}
}
