/*
 * Shows players an item in one equipment slot of an invisible armor stand that rides an invisible,
 * zero-radius area effect cloud. Both entities exist only to build packets, and nothing here adds
 * them to the level. The constructor builds both entities and picks the pose and flag data items
 * for the chosen slot. Spawning sends one bundle of add, data and passenger packets. Later changes
 * go out as hand-built move and metadata buffers or as equipment packets, with the dirty flags
 * deciding what is resent; equipment packets per model index are cached in two maps.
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
import net.minecraft.network.syncher.SynchedEntityData.DataItem;
import net.minecraft.network.syncher.SynchedEntityData.DataValue;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomModelData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class FakeEquipmentEntity extends ClientEntity {
   /**
    * Reflective handle to the DataItem array inside SynchedEntityData, used off Paper to reach
    * items by accessor id; the static block makes class loading fail if it is not found.
    */
   static Field dataItemsField = ReflectionUtil.findFieldByType(SynchedEntityData.class, SynchedEntityData.DataItem[].class);
   /**
    * Carries the equipment and the pose; its id is stored in entityId and is the target of
    * equipment, metadata, attribute and rotation updates.
    */
   private final ArmorStand stand;
   /**
    * Vehicle for the stand; its id is stored in ticksAlive and receives the position moves.
    */
   private final AreaEffectCloud effectCloud;
   /**
    * Built once, since both ids are fixed at construction; one packet removes rider and vehicle
    * together.
    */
   private final ClientboundRemoveEntitiesPacket removePacket;
   ClientboundBundlePacket bundlePacket;
   /**
    * Single-element lists, so sendDataTo can serialize only the pose or only the flags instead of
    * all stand data.
    */
   private final List armItems;
   private final List flagItems;
   /**
    * Right-arm pose for MAINHAND, head pose for every other slot; this is the stand's own
    * DataItem, so writes to it change the stand's data.
    */
   private final DataItem poseItem;
   /**
    * First EntityDataAccessor field of Entity, handled as a byte of bit flags by sendGlowUpdate.
    */
   private final DataItem flagsItem;
   private final EquipmentSlot slot;

   public FakeEquipmentEntity(Location location, org.bukkit.inventory.EquipmentSlot slot, boolean hidden, boolean isMarker, boolean isSmall) {
      super(location, hidden);
      ServerLevel nmsWorld = ((CraftWorld)location.getWorld()).getHandle();
      this.stand = new ArmorStand(nmsWorld, location.getX(), location.getY(), location.getZ());
      this.headPos = new PositionSnapshot(this.stand.position().x, this.stand.position().y, this.stand.position().z);
      this.entityId = this.stand.getId();
      this.stand.setNoGravity(true);
      this.stand.setCustomNameVisible(false);
      this.stand.setInvisible(true);
      this.stand.setNoBasePlate(true);
      // Only a small, non-marker request gives a non-marker stand: isMarker=false with
      // isSmall=true yields false, every other combination yields true.
      this.stand.setMarker(isMarker || !isSmall);
      this.stand.setYRot(0.0F);
      this.stand.setXRot(0.0F);
      // Invisible, never-expiring cloud that the armor stand rides on
      this.effectCloud = new AreaEffectCloud(nmsWorld, location.getX(), location.getY(), location.getZ());
      // The cloud id goes into ticksAlive; sendRelativeMove uses it as the entity id for position
      // moves.
      this.ticksAlive = this.effectCloud.getId();
      this.rootPos = new PositionSnapshot(this.effectCloud.position().x, this.effectCloud.position().y, this.effectCloud.position().z);
      this.effectCloud.tickCount = Integer.MIN_VALUE;
      this.effectCloud.setDuration(-1);
      this.effectCloud.setWaitTime(Integer.MIN_VALUE);
      this.effectCloud.setRadius(0.0F);
      // Keeps the cloud's potion and effects but replaces its color with a fully transparent one.
      this.effectCloud.setPotionContents(new PotionContents(this.effectCloud.potionContents.potion(), Optional.of(new Color(0, 0, 0, 0).getRGB()), this.effectCloud.potionContents.customEffects()));
      this.effectCloud.setInvisible(true);
      // Set to three quarters of the cloud type's height.
      this.headOffset = (double)this.effectCloud.getType().getDimensions().height() * 0.75D;
      // The smoothed snapshots start from the two current positions, so the first smoothMovement
      // call has a starting point.
      this.smoothedHeadPos = this.rootPos.copy();
      this.smoothedBodyPos = this.headPos.copy();
      this.smoothedHeadRot = this.rootPos.copy();
      this.smoothedBodyRot = this.headPos.copy();
      this.removePacket = new ClientboundRemoveEntitiesPacket(new int[]{this.stand.getId(), this.effectCloud.getId()});
      // Maps the Bukkit slot to the Minecraft slot through its name, so both enums must agree on
      // naming.
      this.slot = EquipmentSlot.byName(PlayerUtils2.slotName(slot));
      // Paper path looks the items up through the accessors; the other path indexes the raw array
      // by accessor id. Both pick the same two items.
      if (ReflectionUtil.isPaperServer()) {
         this.poseItem = this.stand.getEntityData().getItem(this.slot == EquipmentSlot.MAINHAND ? net.minecraft.world.entity.decoration.ArmorStand.DATA_RIGHT_ARM_POSE : net.minecraft.world.entity.decoration.ArmorStand.DATA_HEAD_POSE);
         this.flagsItem = this.stand.getEntityData().getItem((EntityDataAccessor)ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0));
      } else {
         // Read the data items straight from the backing array by accessor id
         try {
            DataItem[] dataItemArray = (DataItem[])dataItemsField.get(this.stand.getEntityData());
            this.poseItem = dataItemArray[this.slot == EquipmentSlot.MAINHAND ? ArmorStand.DATA_RIGHT_ARM_POSE.id() : ArmorStand.DATA_HEAD_POSE.id()];
            this.flagsItem = dataItemArray[((EntityDataAccessor)ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0)).id()];
         } catch (IllegalAccessException e) {
            // A reflective access failure is rethrown unchecked, so construction fails instead of
            // leaving the items unset.
            throw new RuntimeException(e);
         }
      }

      // Holding the DataItem objects rather than values means each send serializes whatever value
      // they hold at that moment.
      this.armItems = Lists.newArrayList(new DataItem[]{this.poseItem});
      this.flagItems = Lists.newArrayList(new DataItem[]{this.flagsItem});
   }

   @Override
   public void applyRotation(float x, float y, float z) {
      // Writes and marks stateDirty only when at least one axis is not near its stored angle, so
      // small jitter sends nothing; sendTeleport later flushes the pose.
      Rotations rotations = (Rotations)this.poseItem.getValue();
      if (!this.isNearAngle(rotations.getX(), x) || !this.isNearAngle(rotations.getY(), y) || !this.isNearAngle(rotations.getZ(), z)) {
         this.poseItem.setValue(new Rotations(x, y, z));
         this.stateDirty = true;
      }

   }

   @Override
   public boolean updateYaw(float yaw) {
      // When the parent rejects the yaw nothing changes here; otherwise head and body yaw are both
      // set, so the next spawn bundle carries them.
      if (!super.updateYaw(yaw)) {
         return false;
      } else {
         this.stand.yHeadRot = yaw;
         this.stand.setYRot(yaw);
         return true;
      }
   }

   /**
    * Position comes from the snapshot, not the entity, and the last argument is the head yaw: the
    * stand's yHeadRot, or 0 for the cloud.
    */
   private static ClientboundAddEntityPacket createAddEntityPacket(Entity entity, PositionSnapshot pos, double y) {
      return new ClientboundAddEntityPacket(entity.getId(), entity.getUUID(), pos.x, pos.y, pos.z, entity.getXRot(), entity.getYRot(), entity.getType(), 0, entity.getDeltaMovement(), y);
   }

   private ClientboundBundlePacket buildSpawnBundle() {
      // Re-applies the stored pose through the stand's setter before its non-default values are
      // captured for the data packet.
      if (this.slot == EquipmentSlot.MAINHAND) {
         this.stand.setRightArmPose((Rotations)this.poseItem.getValue());
      } else {
         this.stand.setHeadPose((Rotations)this.poseItem.getValue());
      }

      ClientboundAddEntityPacket addPacket = createAddEntityPacket(this.stand, this.headPos, (double)this.stand.yHeadRot);
      ClientboundSetEntityDataPacket dataPacket = new ClientboundSetEntityDataPacket(this.stand.getId(), this.stand.getEntityData().getNonDefaultValues());
      ClientboundAddEntityPacket rootAddPacket = createAddEntityPacket(this.effectCloud, this.rootPos, 0.0);
      ClientboundSetEntityDataPacket rootDataPacket = new ClientboundSetEntityDataPacket(this.effectCloud.getId(), this.effectCloud.getEntityData().getNonDefaultValues());
      // Sets the rider list directly so the passengers packet names the stand. That packet comes
      // last in the bundle, after both add packets, so the client knows both ids when it is read.
      this.effectCloud.passengers = ImmutableList.of(this.stand);
      ClientboundSetPassengersPacket passengersPacket = new ClientboundSetPassengersPacket(this.effectCloud);
      return new ClientboundBundlePacket(List.of(addPacket, dataPacket, rootAddPacket, rootDataPacket, passengersPacket));
   }

   @Override
   public void sendUpdate(List viewers) {
      // One bundle is built per call and shared by every visible viewer.
      ClientboundBundlePacket bundle = this.buildSpawnBundle();

      for(int i = 0; i < viewers.size(); ++i) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(i);
         if (viewer.isVisible()) {
            this.sendPacket(viewer, bundle);
         }
      }

   }

   @Override
   public void addViewer(PlayerViewer viewer) {
      // Sends the spawn bundle whatever the viewer's visibility flags are.
      this.sendPacket(viewer, this.buildSpawnBundle());
   }

   @Override
   public void removeViewer(PlayerViewer viewer) {
      this.sendPlayerPacket(viewer.player, this.removePacket);
   }

   @Override
   public void sendDestroyPackets(List viewers, int modelData) {
      // Sends the non-highlight equipment packet for this model index to each viewer that is not
      // always shown; always-shown viewers keep their current item.
      ClientboundSetEquipmentPacket cachedPacket = this.cachedItemPacket(modelData);

      for(int i = 0; i < viewers.size(); ++i) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(i);
         if (!viewer.isAlwaysShown()) {
            this.sendPlayerPacket(viewer.player, cachedPacket);
         }
      }

   }

   @Override
   public void sendDestroyTo(PlayerViewer viewer, int modelData) {
      // Same rule as sendDestroyPackets, for a single viewer.
      ClientboundSetEquipmentPacket cachedPacket = this.cachedItemPacket(modelData);
      if (!viewer.isAlwaysShown()) {
         this.sendPlayerPacket(viewer.player, cachedPacket);
      }

   }

   @Override
   public void sendSpawnPackets(List viewers, int modelData) {
      // Uses the highlighted variant of the equipment for this model index, again skipping
      // always-shown viewers.
      ClientboundSetEquipmentPacket cachedPacket = this.cachedHighlightPacket(modelData);

      for(int i = 0; i < viewers.size(); ++i) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(i);
         if (!viewer.isAlwaysShown()) {
            this.sendPlayerPacket(viewer.player, cachedPacket);
         }
      }

   }

   @Override
   public void sendEquipment(@Nullable Player skipPlayer, List viewers, ItemStack bukkitItem) {
      // Works on a copy and strips name, lore, attribute, profile and custom-data components, so
      // only the look of the item is sent. The packet is built fresh on each call and is not
      // cached.
      net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(bukkitItem);
      nmsStack.remove(DataComponents.ITEM_NAME);
      nmsStack.remove(DataComponents.CUSTOM_NAME);
      nmsStack.remove(DataComponents.LORE);
      nmsStack.remove(DataComponents.ATTRIBUTE_MODIFIERS);
      nmsStack.remove(DataComponents.PROFILE);
      nmsStack.remove(DataComponents.CUSTOM_DATA);
      List equipmentList = new ArrayList();
      equipmentList.add(new Pair(this.slot, nmsStack));
      ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(this.stand.getId(), equipmentList);

      for(int i = 0; i < viewers.size(); ++i) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(i);
         if (viewer.isVisible()) {
            this.sendPlayerPacket(viewer.player, packet);
         }
      }

   }

   private net.minecraft.world.item.ItemStack createEquipmentStack(int index, boolean highlight) {
      net.minecraft.world.item.ItemStack nmsStack;
      // Index -1 gives an empty slot with no model data. Any other index gets a player head when
      // armorStand is set and a skin is present, or else a potion tinted with the fixed highlight
      // color or with this.color. Either way it carries the index as custom model data.
      if (index == -1) {
         nmsStack = CraftItemStack.asNMSCopy(new ItemStack(Material.AIR));
      } else {
         if (this.armorStand && this.playerSkin != null) {
            nmsStack = CraftItemStack.asNMSCopy(ClientEntity.createPlayerHead(this.playerSkin));
         } else {
            nmsStack = new net.minecraft.world.item.ItemStack(Items.POTION, 1);
            if (highlight) {
               nmsStack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(16744062), PotionContents.EMPTY.customEffects()));
            } else {
               nmsStack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(this.color), PotionContents.EMPTY.customEffects()));
            }

            if (this.enchanted) {
               // Sharpness level 1 is added only when enchanted is set.
               nmsStack.enchant(CraftEnchantment.bukkitToMinecraftHolder(Enchantment.SHARPNESS), 1);
            }
         }

         nmsStack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(index));
      }

      return nmsStack;
   }

   private ClientboundSetEquipmentPacket cachedHighlightPacket(int index) {
      // Built on first request per index and reused afterwards. Later changes to color, enchanted
      // or playerSkin do not reach indexes already in this map.
      ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket)this.metadataCache.get(index);
      if (packet == null) {
         net.minecraft.world.item.ItemStack nmsStack = this.createEquipmentStack(index, true);
         List equipmentList = new ArrayList();
         equipmentList.add(new Pair(this.slot, nmsStack));
         packet = new ClientboundSetEquipmentPacket(this.stand.getId(), equipmentList);
         this.metadataCache.put(index, packet);
      }

      return packet;
   }

   private ClientboundSetEquipmentPacket cachedItemPacket(int index) {
      // Same caching as cachedHighlightPacket, kept in its own map with the non-highlight stack.
      ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket)this.spawnedCache.get(index);
      if (packet == null) {
         net.minecraft.world.item.ItemStack nmsStack = this.createEquipmentStack(index, false);
         List equipmentList = new ArrayList();
         equipmentList.add(new Pair(this.slot, nmsStack));
         packet = new ClientboundSetEquipmentPacket(this.stand.getId(), equipmentList);
         this.spawnedCache.put(index, packet);
      }

      return packet;
   }

   @Override
   public void sendTeleport(List viewers) {
      // && binds tighter than ||, so a hidden entity always resends the pose. Otherwise it is sent
      // only when there are viewers and applyRotation marked it dirty.
      if (this.hidden || !viewers.isEmpty() && this.stateDirty) {
         this.sendDataTo(viewers, this.armItems);
         this.stateDirty = false;
      }
   }

   @Override
   public void sendPose(boolean force, @Nullable LivingEntity followTarget, List viewers) {
      if (this.hidden || !viewers.isEmpty() || this.positionDirty || this.rotationDirty) {
         // Forced updates go through the smoothed positions. The direct path sends the raw
         // snapshots and clears both dirty flags only after the loop, so every viewer sees the
         // same flags.
         if (force) {
            this.sendAnglesTo(viewers);
         } else {
            // The yaw is converted to its byte form once and shared by all viewers.
            byte yawByte = angleToByte(this.location.getYaw());
            this.bundlePacket = null;

            for(int i = 0; i < viewers.size(); ++i) {
               PlayerViewer viewer = (PlayerViewer)viewers.get(i);
               if (viewer.isVisible() && viewer.isPartlyVisible()) {
                  this.sendRelativeMove(viewer, yawByte, this.rootPos, this.headPos);
               }
            }

            this.positionDirty = false;
            this.rotationDirty = false;
         }
      }

   }

   public void sendAnglesTo(List viewers) {
      // Advances the smoothed snapshots first; the smoothed head and body positions then fill the
      // root and head arguments of sendRelativeMove. Only positionDirty is cleared here, so a
      // pending rotation is sent again next time.
      this.smoothMovement();
      byte yawByte = angleToByte(this.location.getYaw());
      this.bundlePacket = null;

      for(int i = 0; i < viewers.size(); ++i) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(i);
         if (viewer.isVisible() && viewer.isPartlyVisible()) {
            this.sendRelativeMove(viewer, yawByte, this.smoothedHeadPos, this.smoothedBodyPos);
         }
      }

      this.positionDirty = false;
   }

   FriendlyByteBuf createMoveBuffer(boolean writeId, int entityId, double x, double y, double z, byte yawByte, byte pitchByte, boolean onGround) {
      // Layout is an optional packet id byte, varint entity id, three doubles, yaw byte, pitch
      // byte and an on-ground boolean; the 30-byte start size is only an initial capacity.
      FriendlyByteBuf out = new FriendlyByteBuf(Unpooled.buffer(30));
      if (writeId) {
         out.writeByte(PacketIdTable.spawnPacketId);
      }

      out.writeVarInt(entityId);
      out.writeDouble(x);
      out.writeDouble(y);
      out.writeDouble(z);
      out.writeByte(yawByte);
      out.writeByte(pitchByte);
      out.writeBoolean(onGround);
      return out;
   }

   FriendlyByteBuf createDataBuffer(int id, List items) {
      // Wrapped with RegistryAccess.EMPTY, so values whose serializers need registry lookups
      // cannot be written through this buffer.
      FriendlyByteBuf out = new RegistryFriendlyByteBuf(new FriendlyByteBuf(Unpooled.buffer(30)), RegistryAccess.EMPTY);
      out.writeByte(PacketIdTable.metadataPacketId);
      out.writeVarInt(id);
      this.writeItems(items, (RegistryFriendlyByteBuf)out);
      return out;
   }

   protected void sendRelativeMove(PlayerViewer viewer, byte yawByte, PositionSnapshot rootPos, PositionSnapshot headPos) {
      FriendlyByteBuf buffer;
      // A rotation change moves the stand to headPos with the yaw. A position change moves the
      // cloud, by its id in ticksAlive, to rootPos with zero angles. Both can go out in one call.
      if (this.rotationDirty) {
         buffer = this.createMoveBuffer(true, this.entityId, headPos.x, headPos.y, headPos.z, yawByte, (byte)0, false);
         this.sendBuffer(viewer.player, buffer);
      }

      if (this.positionDirty) {
         buffer = this.createMoveBuffer(true, this.ticksAlive, rootPos.x, rootPos.y, rootPos.z, (byte)0, (byte)0, false);
         this.sendBuffer(viewer.player, buffer);
      }

   }

   @Override
   public void sendGlowUpdate(List viewers) {
      // With no viewers the flag bit is left unchanged, so the glowing state is applied on the
      // next call that has viewers.
      if (!viewers.isEmpty()) {
         if (this.glowing) {
            // Only the glowing bit is switched, other flag bits are kept.
            this.flagsItem.setValue((byte)((Byte)this.flagsItem.getValue() | 0x40));
         } else {
            this.flagsItem.setValue((byte)((Byte)this.flagsItem.getValue() & ~0x40));
         }

         this.sendDataTo(viewers, this.flagItems);
      }
   }

   private void sendDataTo(List viewers, List items) {
      for(int i = 0; i < viewers.size(); ++i) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(i);
         // Only viewers that are both visible and fully visible get metadata, and each gets a
         // freshly built buffer.
         if (viewer.isVisible() && viewer.isFullyVisible()) {
            FriendlyByteBuf buffer = this.createDataBuffer(this.entityId, items);
            this.sendBuffer(viewer.player, buffer);
         }
      }

   }

   @Override
   public void sendInitialState(Player player) {
      // Sets the stand's max health base to 1.0 before its syncable attributes are collected, so
      // the packet carries that value.
      this.stand.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1.0);
      this.sendPlayerPacket(player, new ClientboundUpdateAttributesPacket(this.entityId, this.stand.getAttributes().getSyncableAttributes()));
   }

   public void sendPacket(PlayerViewer viewer, Packet packet) {
      // Delegates to the packet service's hideItemFrom with the viewer's player.
      PacketManager.getService().hideItemFrom(viewer.player, packet);
   }

   public void sendPlayerPacket(Player player, Packet packet) {
      PacketManager.getService().hideItemFrom(player, packet);
   }

   public void sendBuffer(Player player, FriendlyByteBuf buffer) {
      // Raw buffers go to PacketManager.showItemTo instead of the service used for typed packets.
      PacketManager.showItemTo(player, buffer);
   }

   public void writeItems(List list, RegistryFriendlyByteBuf out) {
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         DataItem item = (DataItem)iterator.next();
         (new DataValue(item.getAccessor().id(), item.getAccessor().serializer(), item.getValue())).write(out);
      }

      // end-of-metadata marker
      out.writeByte(255);
   }

   private void logPacketClass(Packet packet) {
      // Records the packet's class name, plus one entry for each sub-packet when it is a bundle.
      PacketRateMonitor.recordPacket(packet.getClass().getName());
      if (packet instanceof ClientboundBundlePacket) {
         ClientboundBundlePacket bundle = (ClientboundBundlePacket)packet;
         Iterator iterator = bundle.subPackets().iterator();

         while(iterator.hasNext()) {
            Packet subPacket = (Packet)iterator.next();
            PacketRateMonitor.recordPacket(subPacket.getClass().getName());
         }
      }

   }

   private void logBuffer(FriendlyByteBuf bb) {
      // Records a caller trace from PathUtils rather than anything read from the buffer.
      PacketRateMonitor.recordPacket(PathUtils.callerTrace(3, 5));
   }

   @Override
   public void sendMessage(Player player, Object packets) {
      // The argument must be a Packet; anything else fails the cast with ClassCastException.
      this.sendPlayerPacket(player, (Packet)packets);
   }

   static {
      // Fails class initialization when the reflective lookup found no DataItem array field.
      if (dataItemsField == null) {
         throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
      }
   }
}
