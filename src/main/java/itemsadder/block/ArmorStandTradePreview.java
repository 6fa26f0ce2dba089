/*
 * Builds a pair of client-side entities, an armor stand riding an area effect cloud, and drives
 * them only through packets sent to viewers. The constructor sets up both entities and picks the
 * synched data items that later methods change: a pose item and the shared flags byte. A spawn
 * bundle creates both entities for a viewer and seats the stand on the cloud. After that, movement
 * goes out as hand-built teleport buffers, and pose and glow go out as hand-built metadata
 * buffers. Equipment packets showing a spawn egg or player head with a model data value are cached
 * per index. The stateDirty, positionDirty and rotationDirty flags decide what each send method
 * emits, and each is cleared after its data is sent.
 */
package itemsadder.block;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.netty.buffer.Unpooled;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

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
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ArmorStandTradePreview extends ClientEntity {
   /**
    * Reflective handle to the DataItem[] array inside SynchedEntityData, resolved once in the
    * static block; off Paper, data items are read from it by accessor id.
    */
   static Field dataItemsField;
   private final ArmorStand armorStandEntity;
   private final AreaEffectCloud areaEffectCloud;
   private final ClientboundRemoveEntitiesPacket removeEntitiesPacket;
   ClientboundBundlePacket pendingBundle;
   /**
    * A one-element list holding poseItem, so sendTeleport writes only the pose entry into its
    * metadata buffer.
    */
   private final List mainSlotItems;
   /**
    * A one-element list holding flagsItem, used by sendGlowUpdate to send just the flags entry.
    */
   private final List flagItems;
   /**
    * A live data item whose Rotations value is copied into the right arm pose when the slot is
    * MAINHAND, or into the head pose otherwise. Changing it changes the stand's own synched data.
    */
   private final SynchedEntityData.DataItem poseItem;
   /**
    * The data item for the first EntityDataAccessor field declared on Entity; it holds a Byte
    * whose bit 0x40 sendGlowUpdate toggles.
    */
   private final SynchedEntityData.DataItem flagsItem;
   private final EquipmentSlot equipmentSlot;

   /**
    * With armorStand true, or with debug false, the stand is a marker; only a debug preview with
    * armorStand false gets a non-marker stand.
    */
   public ArmorStandTradePreview(Location location, org.bukkit.inventory.EquipmentSlot slot, boolean isInverted, boolean armorStand, boolean debug) {
      super(location, isInverted);
      ServerLevel level = ((CraftWorld)location.getWorld()).getHandle();
      this.armorStandEntity = new ArmorStand(level, location.getX(), location.getY(), location.getZ());
      // headPos and rootPos are snapshots of the stand's and the cloud's dv() vectors taken here;
      // the spawn and teleport packets send these snapshots rather than the entities' own state.
      this.headPos = new PositionSnapshot(this.armorStandEntity.dv().x, this.armorStandEntity.dv().y, this.armorStandEntity.dv().z);
      this.entityId = this.armorStandEntity.ar();
      this.armorStandEntity.setShiftKeyDown(true);
      this.armorStandEntity.setCustomNameVisible(false);
      this.armorStandEntity.onAboveBubbleCol(true);
      this.armorStandEntity.setNoBasePlate(true);
      this.armorStandEntity.setMarker(armorStand || !debug);
      this.armorStandEntity.setHealth(0.0F);
      this.armorStandEntity.w(0.0F);
      this.areaEffectCloud = new AreaEffectCloud(level, location.getX(), location.getY(), location.getZ());
      // Despite its name, this value is later passed as the entity id of the root teleport in
      // sendMoveUpdates.
      this.ticksAlive = this.areaEffectCloud.ar();
      this.rootPos = new PositionSnapshot(this.areaEffectCloud.dv().x, this.areaEffectCloud.dv().y, this.areaEffectCloud.dv().z);
      // Tick count and wait time start at Integer.MIN_VALUE, with a duration of -1 and a radius of
      // 0.
      this.areaEffectCloud.tickCount = -2147483648;
      this.areaEffectCloud.setDuration(-1);
      this.areaEffectCloud.setWaitTime(-2147483648);
      this.areaEffectCloud.setRadius(0.0F);
      // Only the colour changes: Color(0, 0, 0, 0) gives a fully transparent black, and potion,
      // effects and g() are taken from the cloud's current u_3 contents.
      this.areaEffectCloud.setPotionContents(new PotionContents(this.areaEffectCloud.u_3.potion(), Optional.of(Integer.valueOf((new Color(0, 0, 0, 0)).getRGB())), this.areaEffectCloud.u_3.customEffects(), this.areaEffectCloud.u_3.g()));
      this.areaEffectCloud.onAboveBubbleCol(true);
      // For example, a dimensions height of 0.5 gives a headOffset of 0.375.
      this.headOffset = (double)this.areaEffectCloud.ap().getDimensions().height() * 0.75D;
      // Built once and reused by every removeViewer call; it removes both entities in one packet.
      this.removeEntitiesPacket = new ClientboundRemoveEntitiesPacket(new int[]{this.armorStandEntity.ar(), this.areaEffectCloud.ar()});
      // The smoothed position and rotation snapshots are seeded from rootPos and headPos, so
      // smoothing starts from the spawn positions.
      this.smoothedHeadPos = this.rootPos.copy();
      this.smoothedBodyPos = this.headPos.copy();
      this.smoothedHeadRot = this.rootPos.copy();
      this.smoothedBodyRot = this.headPos.copy();
      this.equipmentSlot = EquipmentSlot.byName(PlayerUtils2.slotName(slot));
      // On Paper the items are looked up through getItem by accessor; elsewhere they are indexed
      // directly in the reflected array by accessor id.
      if (ReflectionUtil.isPaperServer()) {
         this.poseItem = this.armorStandEntity.au().getItem(this.equipmentSlot == EquipmentSlot.MAINHAND ? ArmorStand.bW : ArmorStand.bT);
         this.flagsItem = this.armorStandEntity.au().getItem((EntityDataAccessor)ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0));
      } else {
         try {
            // Read the backing array of the synched data directly
            SynchedEntityData.DataItem[] dataItems = (SynchedEntityData.DataItem[])dataItemsField.get(this.armorStandEntity.au());
            this.poseItem = dataItems[this.equipmentSlot == EquipmentSlot.MAINHAND ? ArmorStand.bW.id() : ArmorStand.bT.id()];
            this.flagsItem = dataItems[((EntityDataAccessor)ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0)).id()];
         } catch (IllegalAccessException e) {
            // An inaccessible field makes construction fail with an unchecked exception.
            throw new RuntimeException(e);
         }
      }

      this.mainSlotItems = Lists.newArrayList(new SynchedEntityData.DataItem[]{this.poseItem});
      this.flagItems = Lists.newArrayList(new SynchedEntityData.DataItem[]{this.flagsItem});
   }

   /**
    * Each component is compared with isNearAngle. If any of them differs, the whole Rotations
    * value is replaced and stateDirty is set, so the next sendTeleport pushes the new pose.
    */
   @Override
   public void applyRotation(float firstAngle, float secondAngle, float thirdAngle) {
      Rotations current = (Rotations)this.poseItem.getValue();
      if (!isNearAngle(current.getX(), firstAngle) || !isNearAngle(current.getY(), secondAngle) || !isNearAngle(current.getZ(), thirdAngle)) {
         this.poseItem.setValue(new Rotations(firstAngle, secondAngle, thirdAngle));
         this.stateDirty = true;
      }

   }

   /**
    * The stand's yaw fields change only when the superclass accepts the new yaw; bt is later read
    * as the spawn head yaw.
    */
   @Override
   public boolean updateYaw(float yaw) {
      if (!super.updateYaw(yaw)) {
         return false;
      } else {
         this.armorStandEntity.bt = yaw;
         this.armorStandEntity.setYHeadRot(yaw);
         return true;
      }
   }

   /**
    * Places the entity at the given snapshot instead of its own coordinates, with 0 as the extra
    * data value.
    */
   private static ClientboundAddEntityPacket createSpawnPacket(Entity entity, PositionSnapshot position, double headYaw) {
      return new ClientboundAddEntityPacket(entity.ar(), entity.cK(), position.x, position.y, position.z, entity.dR(), entity.dP(), entity.ap(), 0, entity.dA(), headYaw);
   }

   /**
    * The pose is copied into the stand before getNonDefaultValues, so the spawn data carries the
    * current pose. The passengers packet comes last, after both spawns, so the client already
    * knows both ids when the stand is mounted on the cloud.
    */
   private ClientboundBundlePacket createBundlePacket() {
      if (this.equipmentSlot == EquipmentSlot.MAINHAND) {
         this.armorStandEntity.setRightArmPose((Rotations)this.poseItem.getValue());
      } else {
         this.armorStandEntity.setHeadPose((Rotations)this.poseItem.getValue());
      }

      ClientboundAddEntityPacket standSpawn = createSpawnPacket(this.armorStandEntity, this.headPos, (double)this.armorStandEntity.bt);
      ClientboundSetEntityDataPacket standData = new ClientboundSetEntityDataPacket(this.armorStandEntity.ar(), this.armorStandEntity.au().getNonDefaultValues());
      ClientboundAddEntityPacket cloudSpawn = createSpawnPacket(this.areaEffectCloud, this.rootPos, 0.0D);
      ClientboundSetEntityDataPacket cloudData = new ClientboundSetEntityDataPacket(this.areaEffectCloud.ar(), this.areaEffectCloud.au().getNonDefaultValues());
      this.areaEffectCloud.aR = ImmutableList.of(this.armorStandEntity);
      ClientboundSetPassengersPacket passengers = new ClientboundSetPassengersPacket(this.areaEffectCloud);
      return new ClientboundBundlePacket(List.of(standSpawn, standData, cloudSpawn, cloudData, passengers));
   }

   /**
    * One bundle is built per call and shared by all visible viewers.
    */
   @Override
   public void sendUpdate(List viewers) {
      ClientboundBundlePacket bundle = this.createBundlePacket();
      int index = 0;

      for(int size = viewers.size(); index < size; ++index) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(index);
         if (viewer.isVisible()) {
            this.sendPacketTo(viewer, bundle);
         }
      }

   }

   @Override
   public void addViewer(PlayerViewer viewer) {
      // A fresh bundle is sent to a new viewer whether or not it is visible.
      this.sendPacketTo(viewer, this.createBundlePacket());
   }

   @Override
   public void removeViewer(PlayerViewer viewer) {
      this.sendPacketToPlayer(viewer.player, this.removeEntitiesPacket);
   }

   /**
    * Sends the cached equipment packet built with alternateColor false to every viewer that is not
    * always shown; entityIndex doubles as the model data value.
    */
   @Override
   public void sendDestroyPackets(List viewers, int entityIndex) {
      ClientboundSetEquipmentPacket packet = this.getEquipmentPacket(entityIndex);
      int index = 0;

      for(int size = viewers.size(); index < size; ++index) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(index);
         if (!viewer.isAlwaysShown()) {
            this.sendPacketToPlayer(viewer.player, packet);
         }
      }

   }

   @Override
   public void sendDestroyTo(PlayerViewer playerViewer, int entityIndex) {
      ClientboundSetEquipmentPacket packet = this.getEquipmentPacket(entityIndex);
      if (!playerViewer.isAlwaysShown()) {
         this.sendPacketToPlayer(playerViewer.player, packet);
      }

   }

   /**
    * Sends the alternate-colour equipment packet from getEmptyEquipmentPacket to every viewer that
    * is not always shown.
    */
   @Override
   public void sendSpawnPackets(List viewers, int entityIndex) {
      ClientboundSetEquipmentPacket packet = this.getEmptyEquipmentPacket(entityIndex);
      int index = 0;

      for(int size = viewers.size(); index < size; ++index) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(index);
         if (!viewer.isAlwaysShown()) {
            this.sendPacketToPlayer(viewer.player, packet);
         }
      }

   }

   /**
    * Works on an NMS copy of the item and strips item name, custom name, rarity, custom model
    * data, ak and custom data before sending it in the preview's slot to visible viewers.
    */
   @Override
   public void sendEquipment(@Nullable Player player, List viewers, ItemStack item) {
      net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
      nmsItem.e(DataComponents.ITEM_NAME);
      nmsItem.e(DataComponents.CUSTOM_NAME);
      nmsItem.e(DataComponents.RARITY);
      nmsItem.e(DataComponents.CUSTOM_MODEL_DATA);
      nmsItem.e(DataComponents.ak);
      nmsItem.e(DataComponents.CUSTOM_DATA);
      List equipment = new ArrayList();
      equipment.add(new Pair(this.equipmentSlot, nmsItem));
      ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(this.armorStandEntity.ar(), equipment);
      int index = 0;

      for(int size = viewers.size(); index < size; ++index) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(index);
         if (viewer.isVisible()) {
            this.sendPacketToPlayer(viewer.player, packet);
         }
      }

   }

   /**
    * A modelData of -1 yields air. Otherwise the result is a player head when armorStand is set
    * and a skin exists, or else a vindicator spawn egg tinted with the fixed alternate colour or
    * with this.color, plus Sharpness 1 when enchanted. For example, modelData 12 is stored as the
    * float 12.0 in custom model data.
    */
   private net.minecraft.world.item.ItemStack createItemStack(int modelData, boolean alternateColor) {
      if (modelData == -1) {
         return CraftItemStack.asNMSCopy(new ItemStack(Material.AIR));
      } else {
         net.minecraft.world.item.ItemStack stack;
         if (this.armorStand && this.playerSkin != null) {
            stack = CraftItemStack.asNMSCopy(createPlayerHead(this.playerSkin));
         } else {
            stack = new net.minecraft.world.item.ItemStack(Items.VINDICATOR_SPAWN_EGG, 1);
            if (alternateColor) {
               stack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of((16744062)), PotionContents.EMPTY.customEffects(), PotionContents.EMPTY.g()));
            } else {
               stack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(this.color), PotionContents.EMPTY.customEffects(), PotionContents.EMPTY.g()));
            }

            if (this.enchanted) {
               stack.enchant(CraftEnchantment.bukkitToMinecraftHolder(Enchantment.SHARPNESS), 1);
            }
         }

         stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(Integer.valueOf(modelData).floatValue()), List.of(), List.of(), List.of()));
         return stack;
      }
   }

   /**
    * Built on the first request for an index and cached in metadataCache; later calls return that
    * same packet. For example, index 5 gives an alternate-colour egg with model data 5.0.
    */
   private ClientboundSetEquipmentPacket getEmptyEquipmentPacket(int entityIndex) {
      ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket)this.metadataCache.get(entityIndex);
      if (packet == null) {
         net.minecraft.world.item.ItemStack stack = this.createItemStack(entityIndex, true);
         List equipment = new ArrayList();
         equipment.add(new Pair(this.equipmentSlot, stack));
         packet = new ClientboundSetEquipmentPacket(this.armorStandEntity.ar(), equipment);
         this.metadataCache.put(entityIndex, packet);
      }

      return packet;
   }

   /**
    * Same as getEmptyEquipmentPacket, but with alternateColor false and cached in spawnedCache.
    */
   private ClientboundSetEquipmentPacket getEquipmentPacket(int entityIndex) {
      ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket)this.spawnedCache.get(entityIndex);
      if (packet == null) {
         net.minecraft.world.item.ItemStack stack = this.createItemStack(entityIndex, false);
         List equipment = new ArrayList();
         equipment.add(new Pair(this.equipmentSlot, stack));
         packet = new ClientboundSetEquipmentPacket(this.armorStandEntity.ar(), equipment);
         this.spawnedCache.put(entityIndex, packet);
      }

      return packet;
   }

   /**
    * Parsed as hidden || (viewers not empty && stateDirty), so a hidden preview always sends and
    * clears the flag, even with no viewers.
    */
   @Override
   public void sendTeleport(List viewers) {
      if (this.hidden || !viewers.isEmpty() && this.stateDirty) {
         this.sendItemsToViewers(viewers, this.mainSlotItems);
         this.stateDirty = false;
      }
   }

   /**
    * Does nothing when the preview is not hidden, has no viewers and neither flag is set. With
    * force, smoothed positions are sent and only positionDirty is cleared. Without force, raw
    * positions are sent and both flags are cleared.
    */
   @Override
   public void sendPose(boolean force, @Nullable LivingEntity livingEntity, List viewers) {
      if (!this.hidden && viewers.isEmpty() && !this.positionDirty && !this.rotationDirty) {
      } else if (force) {
         this.updateViewersWithPose(viewers);
      } else {
         this.pendingBundle = null;
         int index = 0;

         for(int size = viewers.size(); index < size; ++index) {
            PlayerViewer viewer = (PlayerViewer)viewers.get(index);
            if (viewer.isVisible() && viewer.isPartlyVisible()) {
               this.sendMoveUpdates(viewer, this.location.getYaw(), this.rootPos, this.headPos);
            }
         }

         this.positionDirty = false;
         this.rotationDirty = false;
      }
   }

   /**
    * smoothMovement runs first, so the smoothed snapshots sent below are already advanced for this
    * call.
    */
   public void updateViewersWithPose(List viewers) {
      this.smoothMovement();
      this.pendingBundle = null;
      int index = 0;

      for(int size = viewers.size(); index < size; ++index) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(index);
         if (viewer.isVisible() && viewer.isPartlyVisible()) {
            this.sendMoveUpdates(viewer, this.location.getYaw(), this.smoothedHeadPos, this.smoothedBodyPos);
         }
      }

      this.positionDirty = false;
   }

    FriendlyByteBuf createTeleportBuffer(boolean withPacketId, int entityId, double x, double y, double z, float yaw, float pitch, boolean onGround) {
        // The buffer starts with 30 bytes and grows as needed. The packet id varint is written only
        // when withPacketId is true.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer(30));
        if (withPacketId) {
            buf.writeVarInt(PacketIdTable.spawnPacketId);
        }
        buf.writeVarInt(entityId);
        // Position, rotation and an empty Relative set follow the entity id, so every coordinate
        // is sent as absolute.
        PositionMoveRotation.a.encode(buf, new PositionMoveRotation(new Vec3(x, y, z), Vec3.c, yaw, pitch));
        Relative.m.encode(buf, Set.of());
        buf.writeBoolean(onGround);
        return buf;
    }

    /**
     * Writes the packet id, the entity id, then each item and the end marker, inside a
     * registry-aware buffer backed by RegistryAccess.EMPTY.
     */
    FriendlyByteBuf createMetadataBuffer(int entityId, List items) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new FriendlyByteBuf(Unpooled.buffer(30)), RegistryAccess.EMPTY);
        buf.writeVarInt(PacketIdTable.metadataPacketId);
        buf.writeVarInt(entityId);
        writeItemsTo(items, buf);
        return buf;
    }

   /**
    * rotationDirty sends the stand's teleport at headPosition with the given yaw. positionDirty
    * sends a teleport for ticksAlive at rootPosition with zero yaw and pitch. Each teleport gets
    * its own buffer.
    */
   protected void sendMoveUpdates(PlayerViewer viewer, float yaw, PositionSnapshot rootPosition, PositionSnapshot headPosition) {
      FriendlyByteBuf buf;
      if (this.rotationDirty) {
         buf = this.createTeleportBuffer(true, this.entityId, headPosition.x, headPosition.y, headPosition.z, yaw, 0.0F, false);
         this.sendBufferToPlayer(viewer.player, buf);
      }

      if (this.positionDirty) {
         buf = this.createTeleportBuffer(true, this.ticksAlive, rootPosition.x, rootPosition.y, rootPosition.z, 0.0F, 0.0F, false);
         this.sendBufferToPlayer(viewer.player, buf);
      }

   }

   @Override
   public void sendGlowUpdate(List viewers) {
      // With no viewers, the flag byte is left unchanged.
      if (!viewers.isEmpty()) {
         if (this.glowing) {
            // Bit 0x40 of the flags byte turns glowing on or off, and the other bits are kept.
            this.flagsItem.setValue((byte)(((Byte)this.flagsItem.getValue()).byteValue() | 64));
         } else {
            this.flagsItem.setValue((byte)(((Byte)this.flagsItem.getValue()).byteValue() & ~64));
         }

         this.sendItemsToViewers(viewers, this.flagItems);
      }
   }

   /**
    * Builds a separate metadata buffer for each viewer that is both visible and fully visible.
    */
   private void sendItemsToViewers(List viewers, List items) {
      int index = 0;

      for(int size = viewers.size(); index < size; ++index) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(index);
         if (viewer.isVisible() && viewer.isFullyVisible()) {
            this.sendBufferToPlayer(viewer.player, this.createMetadataBuffer(this.entityId, items));
         }
      }

   }

   /**
    * Sets the stand's max health base value to 1.0 and sends its syncable attributes to the player
    * under entityId.
    */
   @Override
   public void sendInitialState(Player player) {
      this.armorStandEntity.h(Attributes.MAX_HEALTH).setBaseValue(1.0D);
      this.sendPacketToPlayer(player, new ClientboundUpdateAttributesPacket(this.entityId, this.armorStandEntity.fg().getSyncableAttributes()));
   }

   public void sendPacketTo(PlayerViewer viewer, Packet packet) {
      PacketManager.getService().hideItemFrom(viewer.player, packet);
   }

   public void sendPacketToPlayer(Player player, Packet packet) {
      PacketManager.getService().hideItemFrom(player, packet);
   }

   public void sendBufferToPlayer(Player player, FriendlyByteBuf buf) {
      PacketManager.showItemTo(player, buf);
   }

    /**
     * Each item is written as a DataValue of its accessor id, serializer and current value, in
     * list order.
     */
    public static void writeItemsTo(List list, RegistryFriendlyByteBuf buf) {
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            SynchedEntityData.DataItem dataItem = (SynchedEntityData.DataItem) iterator.next();

            (new SynchedEntityData.DataValue(dataItem.getAccessor().id(), dataItem.getAccessor().serializer(), dataItem.getValue())).write(buf);
        }

        // end-of-metadata marker
        buf.writeByte(255);
    }

   /**
    * Records the packet's class name and, for a bundle, the class name of each sub-packet.
    */
   private void logPacket(Packet packet) {
      PacketRateMonitor.recordPacket(packet.getClass().getName());
      if (packet instanceof ClientboundBundlePacket) {
         ClientboundBundlePacket clientboundBundlePacket = (ClientboundBundlePacket)packet;
         Iterator iterator = clientboundBundlePacket.subPackets().iterator();

         while(iterator.hasNext()) {
            Packet subPacket = (Packet)iterator.next();
            PacketRateMonitor.recordPacket(subPacket.getClass().getName());
         }
      }

   }

   /**
    * Records the string from PathUtils.callerTrace(3, 5); the buffer itself is not read.
    */
   private void logBuffer(FriendlyByteBuf friendlyByteBuf) {
      PacketRateMonitor.recordPacket(PathUtils.callerTrace(3, 5));
   }

   /**
    * The message must be a Packet; any other type throws ClassCastException.
    */
   @Override
   public void sendMessage(Player player, Object message) {
      this.sendPacketToPlayer(player, (Packet)message);
   }

   static {
      // If SynchedEntityData has no DataItem[] field, class initialisation fails, and every
      // construction path fails with it.
      dataItemsField = ReflectionUtil.findFieldByType(SynchedEntityData.class, SynchedEntityData.DataItem[].class);
      if (dataItemsField == null) {
         throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
      }
   }
}
