/*
 * Shows an item to players through client-side entities only: an invisible armor stand wears the
 * item in its head or main-hand slot and rides an invisible, zero-radius area effect cloud. The
 * constructor builds both entities and captures the live synched-data items for the stand's pose
 * and flags byte. applyRotation and sendGlowUpdate change those items in place, and the bundle and
 * metadata senders read them back. Spawning goes out as one bundle packet, item swaps as equipment
 * packets cached per custom model data, and movement and metadata as hand-built byte buffers. The
 * inherited dirty flags decide what each send emits and are cleared once it has been sent.
 */
package itemsadder.block;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.netty.buffer.Unpooled;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Rotations;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.enchantment.Enchantments;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R4.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class FakeEquipment extends ClientEntity {
   /**
    * Wears the item; its id becomes entityId, the target of equipment, metadata and head-rotation
    * moves.
    */
   private final ArmorStand stand;
   /**
    * Carrier for the stand; its id is kept in ticksAlive and used for root-position moves.
    */
   private final AreaEffectCloud areaCloud;
   /**
    * Built once in the constructor and reused; removes both the stand and the cloud in a single
    * packet.
    */
   private final ClientboundRemoveEntitiesPacket removePacket;
   ClientboundBundlePacket pendingBundle;
   /**
    * Live data item inside the stand's entity data: right-arm pose for MAINHAND, head pose for any
    * other slot. Writing it changes the stand's own state.
    */
   private final SynchedEntityData.DataItem<Rotations> poseItem;
   private final SynchedEntityData.DataItem<Byte> flagItem;
   private final EquipmentSlot equipmentSlot;
   /**
    * Reflective handle to SynchedEntityData's DataItem array, resolved once in the static block
    * and used only off Paper.
    */
   static Field dataItemsField;
   /**
    * Single-element lists so sendMetadata can send just the pose or just the flags without
    * building a list per call.
    */
   private final List poseItems;
   private final List flagItems;

   public FakeEquipment(Location location, org.bukkit.inventory.EquipmentSlot bukkitSlot, boolean alwaysVisible, boolean hasGlow, boolean isAdvanced) {
      super(location, alwaysVisible);
      ServerLevel nmsWorld = ((CraftWorld)location.getWorld()).getHandle();
      this.stand = new ArmorStand(nmsWorld, location.getX(), location.getY(), location.getZ());
      // headPos follows the stand and rootPos follows the cloud; sendMoveUpdate sends these to the
      // matching entity ids.
      this.headPos = new PositionSnapshot(this.stand.trackingPosition().x, this.stand.trackingPosition().y, this.stand.trackingPosition().z);
      this.entityId = this.stand.getId();
      this.stand.setNoGravity(true);
      this.stand.o(false);
      this.stand.setInvisible(true);
      this.stand.setNoBasePlate(true);
      // The stand is small unless isAdvanced is true and hasGlow is false.
      this.stand.setSmall(hasGlow || !isAdvanced);
      this.stand.r(0.0F);
      this.stand.s(0.0F);
      this.areaCloud = new AreaEffectCloud(nmsWorld, location.getX(), location.getY(), location.getZ());
      // Despite its name, ticksAlive holds the cloud's entity id from here on.
      this.ticksAlive = this.areaCloud.getId();
      this.rootPos = new PositionSnapshot(this.areaCloud.trackingPosition().x, this.areaCloud.trackingPosition().y, this.areaCloud.trackingPosition().z);
      // The extreme tick, wait and duration values plus zero radius and a fully transparent color
      // set up the cloud purely as an invisible mount.
      this.areaCloud.tickCount = -2147483648;
      this.areaCloud.setDuration(-1);
      this.areaCloud.setWaitTime(-2147483648);
      this.areaCloud.setRadius(0.0F);
      this.areaCloud.setPotionContents(new PotionContents(this.areaCloud.potionContents.potion(), Optional.of((new Color(0, 0, 0, 0)).getRGB()), this.areaCloud.potionContents.customEffects()));
      this.areaCloud.setInvisible(true);
      // Three quarters of the cloud type's height, e.g. a height of 0.5 gives 0.375.
      this.headOffset = (double)this.areaCloud.getType().getDimensions().height() * 0.75;
      // Smoothed copies start at the raw positions; smoothedHeadPos tracks the cloud and
      // smoothedBodyPos the stand, matching how sendPositionUpdate passes them.
      this.smoothedHeadPos = this.rootPos.copy();
      this.smoothedBodyPos = this.headPos.copy();
      this.smoothedHeadRot = this.rootPos.copy();
      this.smoothedBodyRot = this.headPos.copy();
      this.removePacket = new ClientboundRemoveEntitiesPacket(new int[]{this.stand.getId(), this.areaCloud.getId()});
      this.equipmentSlot = EquipmentSlot.byName(PlayerUtils2.slotName(bukkitSlot));
      // Both branches fetch the same two live items: on Paper through getItem, otherwise by
      // indexing the reflected array with each accessor's id. The flags item comes from the
      // accessor at index 0 of Entity's EntityDataAccessor fields.
      if (ReflectionUtil.isPaperServer()) {
         this.poseItem = this.stand.getEntityData().getItem(this.equipmentSlot == EquipmentSlot.MAINHAND ? ArmorStand.DATA_RIGHT_ARM_POSE : ArmorStand.DATA_HEAD_POSE);
         this.flagItem = this.stand.getEntityData().getItem((EntityDataAccessor)ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0));
      } else {
         try {
            SynchedEntityData.DataItem<?>[] items = (SynchedEntityData.DataItem[])dataItemsField.get(this.stand.getEntityData());
            this.poseItem = (SynchedEntityData.DataItem)items[this.equipmentSlot == EquipmentSlot.MAINHAND ? ArmorStand.DATA_RIGHT_ARM_POSE.id() : ArmorStand.DATA_HEAD_POSE.id()];
            this.flagItem = (SynchedEntityData.DataItem)items[((EntityDataAccessor)ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0)).id()];
         } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
         }
      }

      // Wrapped once here so sendTeleport and sendGlowUpdate can pass them straight to
      // sendMetadata.
      this.poseItems = Lists.newArrayList(new SynchedEntityData.DataItem[]{this.poseItem});
      this.flagItems = Lists.newArrayList(new SynchedEntityData.DataItem[]{this.flagItem});
   }

   /**
    * Changes the pose only when some axis is not near its current angle, so tiny changes neither
    * mutate the item nor mark stateDirty.
    */
   @Override
   public void applyRotation(float x, float y, float z) {
      Rotations rot = this.poseItem.getValue();
      if (!isNearAngle(rot.getX(), x) || !isNearAngle(rot.getY(), y) || !isNearAngle(rot.getZ(), z)) {
         this.poseItem.setValue(new Rotations(x, y, z));
         this.stateDirty = true;
      }

   }

   /**
    * Applies the new yaw to the stand's head rotation only when the superclass reports that the
    * yaw was accepted.
    */
   @Override
   public boolean updateYaw(float newYaw) {
      if (!super.updateYaw(newYaw)) {
         return false;
      } else {
         this.stand.yHeadRot = newYaw;
         this.stand.r(newYaw);
         return true;
      }
   }

   /**
    * Spawns the entity at the given snapshot rather than its own position, with 0 as the object
    * data and headYaw as the head rotation.
    */
   private static ClientboundAddEntityPacket createAddPacket(Entity entity, PositionSnapshot pos, double headYaw) {
      return new ClientboundAddEntityPacket(entity.getId(), entity.getUUID(), pos.x, pos.y, pos.z, entity.getXRot(), entity.getVisualRotationYInDegrees(), entity.getType(), 0, entity.getDeltaMovement(), headYaw);
   }

   /**
    * Copies the live pose into the stand's typed setter first, so getNonDefaultValues below
    * reflects the latest rotation.
    */
   private ClientboundBundlePacket createBundlePacket() {
      if (this.equipmentSlot == EquipmentSlot.MAINHAND) {
         this.stand.setRightArmPose(this.poseItem.getValue());
      } else {
         this.stand.setHeadPose(this.poseItem.getValue());
      }

      ClientboundAddEntityPacket standSpawn = createAddPacket(this.stand, this.headPos, (double)this.stand.yHeadRot);
      ClientboundSetEntityDataPacket standData = new ClientboundSetEntityDataPacket(this.stand.getId(), this.stand.getEntityData().getNonDefaultValues());
      ClientboundAddEntityPacket cloudSpawn = createAddPacket(this.areaCloud, this.rootPos, (double)0.0F);
      ClientboundSetEntityDataPacket cloudData = new ClientboundSetEntityDataPacket(this.areaCloud.getId(), this.areaCloud.getEntityData().getNonDefaultValues());
      // the armor stand rides the invisible cloud
      this.areaCloud.passengers = ImmutableList.of(this.stand);
      // The passengers packet comes last, after both entities have been spawned within the bundle.
      // The passengers field is replaced on each call with a list holding only the stand.
      ClientboundSetPassengersPacket passengersPacket = new ClientboundSetPassengersPacket(this.areaCloud);
      return new ClientboundBundlePacket(List.of(standSpawn, standData, cloudSpawn, cloudData, passengersPacket));
   }

   /**
    * Builds one bundle and sends that same bundle to every viewer whose isVisible is true.
    */
   @Override
   public void sendUpdate(List visibleViewers) {
      ClientboundBundlePacket packet = this.createBundlePacket();

      for(int i = 0; i < visibleViewers.size(); ++i) {
         PlayerViewer viewer = (PlayerViewer)visibleViewers.get(i);
         if (viewer.isVisible()) {
            this.sendPacketToViewer(viewer, packet);
         }
      }

   }

   /**
    * Sends the full spawn bundle with no visibility check.
    */
   @Override
   public void addViewer(PlayerViewer viewer) {
      this.sendPacketToViewer(viewer, this.createBundlePacket());
   }

   @Override
   public void removeViewer(PlayerViewer viewer) {
      this.sendPacket(viewer.player, this.removePacket);
   }

   /**
    * Sends the item built without forced glow, from spawnedCache, skipping viewers that are always
    * shown.
    */
   @Override
   public void sendDestroyPackets(List toViewers, int customModelData) {
      ClientboundSetEquipmentPacket hidePacket = this.cachedEquipmentPacket(customModelData);

      for(int i = 0; i < toViewers.size(); ++i) {
         PlayerViewer viewer = (PlayerViewer)toViewers.get(i);
         if (!viewer.isAlwaysShown()) {
            this.sendPacket(viewer.player, hidePacket);
         }
      }

   }

   /**
    * Single-viewer form of sendDestroyPackets, using the same cached packet and the same
    * always-shown skip.
    */
   @Override
   public void sendDestroyTo(PlayerViewer viewer, int customModelData) {
      ClientboundSetEquipmentPacket hidePacket = this.cachedEquipmentPacket(customModelData);
      if (!viewer.isAlwaysShown()) {
         this.sendPacket(viewer.player, hidePacket);
      }

   }

   /**
    * Sends the item built with forced glow, from metadataCache, skipping viewers that are always
    * shown.
    */
   @Override
   public void sendSpawnPackets(List toViewers, int customModelData) {
      ClientboundSetEquipmentPacket showPacket = this.cachedBrightEquipmentPacket(customModelData);

      for(int i = 0; i < toViewers.size(); ++i) {
         PlayerViewer viewer = (PlayerViewer)toViewers.get(i);
         if (!viewer.isAlwaysShown()) {
            this.sendPacket(viewer.player, showPacket);
         }
      }

   }

   /**
    * Works on an NMS copy with the name, custom name, lore, attribute modifier, firework and
    * custom data components removed, so only the stripped item is sent, and only to viewers whose
    * isVisible is true.
    */
   @Override
   public void sendEquipment(@Nullable org.bukkit.entity.Player sender, List viewers, ItemStack item) {
      net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
      nmsItem.remove(DataComponents.ITEM_NAME);
      nmsItem.remove(DataComponents.CUSTOM_NAME);
      nmsItem.remove(DataComponents.LORE);
      nmsItem.remove(DataComponents.ATTRIBUTE_MODIFIERS);
      nmsItem.remove(DataComponents.FIREWORKS);
      nmsItem.remove(DataComponents.CUSTOM_DATA);
      List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> list = new ArrayList();
      list.add(new Pair(this.equipmentSlot, nmsItem));
      ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(this.stand.getId(), list);

      for(int i = 0; i < viewers.size(); ++i) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(i);
         if (viewer.isVisible()) {
            this.sendPacket(viewer.player, packet);
         }
      }

   }

   /**
    * A value of -1 yields air, which empties the slot. Otherwise the item is a player head when
    * armorStand is set and a skin exists, or else a potion tinted with a fixed color when
    * forceGlow is true and with this.color otherwise. Every non-air result carries the given
    * custom model data; for example 5 with forceGlow false and no skin gives a potion in
    * this.color with model data 5.
    */
   private net.minecraft.world.item.ItemStack createItemStack(int customModelData, boolean forceGlow) {
      if (customModelData == -1) {
         return CraftItemStack.asNMSCopy(new ItemStack(Material.AIR));
      } else {
         net.minecraft.world.item.ItemStack itemStack;
         if (this.armorStand && this.playerSkin != null) {
            itemStack = CraftItemStack.asNMSCopy(createPlayerHead(this.playerSkin));
         } else {
            itemStack = new net.minecraft.world.item.ItemStack(Items.POTION, 1);
            if (forceGlow) {
               itemStack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(16744062), PotionContents.EMPTY.customEffects()));
            } else {
               itemStack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(this.color), PotionContents.EMPTY.customEffects()));
            }

            if (this.enchanted) {
               itemStack.a(Enchantments.n, 1);
            }
         }

         itemStack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(customModelData));
         return itemStack;
      }
   }

   /**
    * Builds the forced-glow packet on the first request for a value and reuses it afterwards, so
    * later changes to color, enchanted or playerSkin do not affect an entry that is already
    * cached.
    */
   private ClientboundSetEquipmentPacket cachedBrightEquipmentPacket(int customModelData) {
      ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket)this.metadataCache.get(customModelData);
      if (packet == null) {
         net.minecraft.world.item.ItemStack itemStack = this.createItemStack(customModelData, true);
         List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> list = new ArrayList();
         list.add(new Pair(this.equipmentSlot, itemStack));
         packet = new ClientboundSetEquipmentPacket(this.stand.getId(), list);
         this.metadataCache.put(customModelData, packet);
      }

      return packet;
   }

   /**
    * Same caching pattern as the method above, but in spawnedCache and without forced glow.
    */
   private ClientboundSetEquipmentPacket cachedEquipmentPacket(int customModelData) {
      ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket)this.spawnedCache.get(customModelData);
      if (packet == null) {
         net.minecraft.world.item.ItemStack itemStack = this.createItemStack(customModelData, false);
         List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> list = new ArrayList();
         list.add(new Pair(this.equipmentSlot, itemStack));
         packet = new ClientboundSetEquipmentPacket(this.stand.getId(), list);
         this.spawnedCache.put(customModelData, packet);
      }

      return packet;
   }

   @Override
   public void sendTeleport(List viewers) {
      // Because && binds tighter than ||, this runs when hidden is set, or when there are viewers
      // and the pose changed. It sends only the pose item and then clears stateDirty.
      if (this.hidden || !viewers.isEmpty() && this.stateDirty) {
         this.sendMetadata(viewers, this.poseItems);
         this.stateDirty = false;
      }

   }

   @Override
   public void sendPose(boolean wasVisible, @Nullable LivingEntity entity, List viewers) {
      if (this.hidden || !viewers.isEmpty() || this.positionDirty || this.rotationDirty) {
         // Viewers that already saw the entity get smoothed positions. Otherwise the raw snapshots
         // are sent and both dirty flags are cleared after the loop, since sendMoveUpdate reads
         // them for each viewer.
         if (wasVisible) {
            this.sendPositionUpdate(viewers);
         } else {
            byte yawByte = angleToByte(this.location.getYaw());
            this.pendingBundle = null;

            for(int i = 0; i < viewers.size(); ++i) {
               PlayerViewer viewer = (PlayerViewer)viewers.get(i);
               if (viewer.isVisible() && viewer.isPartlyVisible()) {
                  this.sendMoveUpdate(viewer, yawByte, this.rootPos, this.headPos);
               }
            }

            this.positionDirty = false;
            this.rotationDirty = false;
         }

      }
   }

   /**
    * Runs smoothMovement before sending the smoothed snapshots. Only positionDirty is cleared
    * here, so a pending rotation is still sent on the next call.
    */
   public void sendPositionUpdate(List viewers) {
      this.smoothMovement();
      byte yawByte = angleToByte(this.location.getYaw());
      this.pendingBundle = null;

      for(int i = 0; i < viewers.size(); ++i) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(i);
         if (viewer.isVisible() && viewer.isPartlyVisible()) {
            this.sendMoveUpdate(viewer, yawByte, this.smoothedHeadPos, this.smoothedBodyPos);
         }
      }

      this.positionDirty = false;
   }

   /**
    * Body layout: VarInt entity id, three doubles for x, y and z, yaw and pitch as single bytes,
    * then an on-ground boolean. The 30-byte initial capacity grows if needed.
    */
   FriendlyByteBuf createMoveBuffer(boolean writeId, int entityId, double x, double y, double z, byte yaw, byte xRot, boolean onGround) {
      FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer(30));
      // The packet id byte is written only when writeId is true. Without it the buffer is the bare
      // body.
      if (writeId) {
         buf.writeByte(PacketIdTable.spawnPacketId);
      }

      buf.writeVarInt(entityId);
      buf.writeDouble(x);
      buf.writeDouble(y);
      buf.writeDouble(z);
      buf.writeByte(yaw);
      buf.writeByte(xRot);
      buf.writeBoolean(onGround);
      return buf;
   }

   /**
    * The registry-aware wrapper uses RegistryAccess.EMPTY; the layout is the metadata packet id
    * byte, the VarInt entity id, then the data values.
    */
   FriendlyByteBuf createMetadataBuffer(int entityId, List items) {
      RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new FriendlyByteBuf(Unpooled.buffer(30)), RegistryAccess.EMPTY);
      buf.writeByte(PacketIdTable.metadataPacketId);
      buf.writeVarInt(entityId);
      this.writeDataValues(items, buf);
      return buf;
   }

   /**
    * Rotation moves the stand to the second snapshot with the yaw byte. Position moves the cloud,
    * through the id in ticksAlive, to the first snapshot with zero angles. When neither flag is
    * set, nothing is sent.
    */
   protected void sendMoveUpdate(PlayerViewer viewer, byte yawByte, PositionSnapshot rootPos, PositionSnapshot headPos) {
      FriendlyByteBuf buf;
      if (this.rotationDirty) {
         buf = this.createMoveBuffer(true, this.entityId, headPos.x, headPos.y, headPos.z, yawByte, (byte)0, false);
         this.sendBuffer(viewer.player, buf);
      }

      if (this.positionDirty) {
         buf = this.createMoveBuffer(true, this.ticksAlive, rootPos.x, rootPos.y, rootPos.z, (byte)0, (byte)0, false);
         this.sendBuffer(viewer.player, buf);
      }

   }

   @Override
   public void sendGlowUpdate(List canSee) {
      if (!canSee.isEmpty()) {
         if (this.glowing) {
            // Bit 6 (0x40) of the flags byte is glowing. OR-ing with 0x40 sets it, and AND-ing with
            // ~0x40 clears only that bit.
            this.flagItem.setValue((byte)(this.flagItem.getValue() | 0x40));
         } else {
            this.flagItem.setValue((byte)(this.flagItem.getValue() & ~0x40));
         }

         this.sendMetadata(canSee, this.flagItems);
      }
   }

   /**
    * Sends only to viewers that are both visible and fully visible, building a fresh buffer for
    * each one. The parameter also carries poseItems when called from sendTeleport.
    */
   private void sendMetadata(List canSee, List flagItems) {
      for(int i = 0; i < canSee.size(); ++i) {
         PlayerViewer viewer = (PlayerViewer)canSee.get(i);
         if (viewer.isVisible() && viewer.isFullyVisible()) {
            this.sendBuffer(viewer.player, this.createMetadataBuffer(this.entityId, flagItems));
         }
      }

   }

   @Override
   public void sendInitialState(org.bukkit.entity.Player player) {
      // Sets base max health to 1.0 and then sends the syncable attributes in one update for this
      // entity id.
      this.stand.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1.0);
      this.sendPacket(player, new ClientboundUpdateAttributesPacket(this.entityId, this.stand.getAttributes().getSyncableAttributes()));
   }

   /**
    * Every whole Packet goes out through the PacketManager service's hideItemFrom, whatever the
    * packet does.
    */
   public void sendPacketToViewer(PlayerViewer viewer, Packet packet) {
      PacketManager.getService().hideItemFrom(viewer.player, packet);
   }

   public void sendPacket(org.bukkit.entity.Player player, Packet packet) {
      PacketManager.getService().hideItemFrom(player, packet);
   }

   /**
    * Raw buffers take a separate route through PacketManager.showItemTo.
    */
   public void sendBuffer(org.bukkit.entity.Player player, FriendlyByteBuf buf) {
      PacketManager.showItemTo(player, buf);
   }

   /**
    * Each item is written as its accessor id, its serializer and its current value.
    */
   public void writeDataValues(List items, RegistryFriendlyByteBuf buf) {
      for(SynchedEntityData.DataItem<?> dataItem : (List<SynchedEntityData.DataItem<?>>)items) {
         (new SynchedEntityData.DataValue(dataItem.getAccessor().id(), dataItem.getAccessor().serializer(), dataItem.getValue())).write(buf);
      }

      // end-of-metadata marker
      buf.writeByte(255);
   }

   /**
    * Records the packet's class name and, for a bundle, each sub-packet's class too, so a
    * five-packet bundle adds six entries.
    */
   private void logPacket(Packet packet) {
      PacketRateMonitor.recordPacket(packet.getClass().getName());
      if (packet instanceof ClientboundBundlePacket) {
         ClientboundBundlePacket bundlePacket = (ClientboundBundlePacket)packet;

         for(Packet<?> subPacket : bundlePacket.subPackets()) {
            PacketRateMonitor.recordPacket(subPacket.getClass().getName());
         }
      }

   }

   /**
    * Records a caller trace from PathUtils, not the buffer's contents.
    */
   private void logBuffer(FriendlyByteBuf buf) {
      PacketRateMonitor.recordPacket(PathUtils.callerTrace(3, 5));
   }

   /**
    * Casts the message to Packet, so anything else fails with a ClassCastException.
    */
   @Override
   public void sendMessage(org.bukkit.entity.Player player, Object message) {
      this.sendPacket(player, (Packet)message);
   }

   static {
      // Runs on Paper servers too. If no DataItem[] field is found, the class fails to initialize
      // and no FakeEquipment can be created.
      dataItemsField = ReflectionUtil.findFieldByType(SynchedEntityData.class, SynchedEntityData.DataItem[].class);
      if (dataItemsField == null) {
         throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
      }
   }
}
