/*
 * Shows a client-side-only model by sending packets for an armor stand that wears or holds an item
 * and rides an invisible area effect cloud. Spawning goes out as one bundle per viewer; equipment
 * packets swap the displayed item; hand-built teleport and entity-data buffers move, pose and
 * light up the pair afterwards. The stand's pose and flags data items are changed in place and
 * then serialized, so every later bundle or data buffer carries their latest values. Dirty flags
 * inherited from ClientEntity decide when movement and pose data are resent. A viewer must receive
 * the spawn bundle before any movement, data or equipment packet, because those address the two
 * entity ids that the bundle creates.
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

/**
 * The stand and cloud built here only reach clients as packets; positions, dirty flags, packet
 * caches, color and viewer visibility come from ClientEntity.
 */
public class FakeArmorStand extends ClientEntity {

    // Backing array of the entity data items, read reflectively on non-Paper servers
    static Field dataItemsField = ReflectionUtil.findFieldByType(SynchedEntityData.class, SynchedEntityData.DataItem[].class);
    static {
        // Throwing from the static initializer makes class initialization fail, so no instance can
        // exist without access to the data item array.
        if (dataItemsField == null) {
            throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
        }
    }

    private final ArmorStand stand;
    ClientboundBundlePacket pendingBundle;
    /**
     * Single-element list holding poseItem, so sendTeleport writes only the pose value.
     */
    private final List equipmentDataList;
    /**
     * Single-element list holding flagsItem, so sendGlowUpdate writes only the flags byte.
     */
    private final List flagsDataList;
    /**
     * Right arm pose item for a main-hand slot, otherwise head pose item; it belongs to the
     * stand's own data, so setting it changes what the stand reports.
     */
    private final SynchedEntityData.DataItem poseItem;
    private final SynchedEntityData.DataItem flagsItem;
    /**
     * Slot that every equipment packet from this class fills.
     */
    private final EquipmentSlot slot;

    // nms
    private final AreaEffectCloud areaEffectCloud;

    /**
     * Built once and covers both ids, so removing a viewer despawns the stand and its cloud
     * together.
     */
    private final ClientboundRemoveEntitiesPacket removePacket;

    /**
     * The stand becomes a marker when oversized is true or armorStand is false.
     */
    public FakeArmorStand(Location location, org.bukkit.inventory.EquipmentSlot slot, boolean playerSkin, boolean oversized, boolean armorStand) {
        super(location, playerSkin);
        ServerLevel serverLevel = ((CraftWorld) location.getWorld()).getHandle();
        this.stand = new ArmorStand(serverLevel, location.getX(), location.getY(), location.getZ());
        this.headPos = new PositionSnapshot(stand.dv().x, stand.dv().y, stand.dv().z);
        this.entityId = stand.ar();
        this.stand.setShiftKeyDown(true);
        this.stand.setCustomNameVisible(false);
        this.stand.onAboveBubbleCol(true);
        this.stand.setNoBasePlate(true);
        // Example: oversized=false, armorStand=true gives a non-marker stand; any other
        // combination gives a marker.
        this.stand.setMarker(oversized || !armorStand);
        this.stand.setHealth(0);
        this.stand.w(0);
        this.areaEffectCloud = new AreaEffectCloud(serverLevel, location.getX(), location.getY(), location.getZ());
        this.ticksAlive = areaEffectCloud.ar();
        this.rootPos = new PositionSnapshot(areaEffectCloud.dv().x, areaEffectCloud.dv().y, areaEffectCloud.dv().z);
        // Tick count and wait time start at Integer.MIN_VALUE, duration is -1 and radius is 0; the
        // resulting state goes to clients in the cloud's metadata packet.
        this.areaEffectCloud.tickCount = Integer.MIN_VALUE;
        this.areaEffectCloud.setDuration(-1);
        this.areaEffectCloud.setWaitTime(Integer.MIN_VALUE);
        this.areaEffectCloud.setRadius(0.0f);
        // Only the potion color changes: new Color(0,0,0,0) has alpha 0, so the tint is fully
        // transparent, and potion, custom effects and the remaining field are carried over from
        // the cloud's current contents.
        this.areaEffectCloud.setPotionContents(new PotionContents(areaEffectCloud.u_3.potion(), Optional.of(new Color(0, 0, 0, 0).getRGB()), areaEffectCloud.u_3.customEffects(), areaEffectCloud.u_3.g()));
        this.areaEffectCloud.onAboveBubbleCol(true);
        // Three quarters of the height in the cloud's dimensions; a height of 0.5 would give
        // 0.375.
        this.headOffset = areaEffectCloud.ap().getDimensions().height() * 0.75;
        // Smoothed head values start from the cloud snapshot and smoothed body values from the
        // stand snapshot, so the first smoothed move starts at the spawn positions.
        this.smoothedHeadPos = this.rootPos.copy();
        this.smoothedBodyPos = this.headPos.copy();
        this.smoothedHeadRot = this.rootPos.copy();
        this.smoothedBodyRot = this.headPos.copy();
        this.removePacket = new ClientboundRemoveEntitiesPacket(new int[] {stand.ar(), areaEffectCloud.ar()});
        this.slot = EquipmentSlot.byName(PlayerUtils2.slotName(slot));
        // Both branches fetch the same two data items. Paper exposes getItem by accessor;
        // elsewhere the backing array is read reflectively and indexed by accessor id. The flags
        // accessor is the first EntityDataAccessor field declared on Entity.
        if (ReflectionUtil.isPaperServer()) {
            poseItem = this.stand.au().getItem(this.slot == EquipmentSlot.MAINHAND
                    ? ArmorStand.bW
                    : ArmorStand.bT);
            flagsItem = this.stand.au().getItem((EntityDataAccessor<?>) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0));
        }
        else {
            try {
                SynchedEntityData.DataItem[] dataItems = (SynchedEntityData.DataItem[]) dataItemsField.get(this.stand.au());
                poseItem = dataItems[this.slot == EquipmentSlot.MAINHAND
                        ? ArmorStand.bW.id()
                        : ArmorStand.bT.id()];
                flagsItem = dataItems[((EntityDataAccessor<?>) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0)).id()];
            }
            catch (IllegalAccessException e) {
                // A reflection failure aborts construction instead of leaving the pose or flags
                // item unset.
                throw new RuntimeException(e);
            }
        }
        this.equipmentDataList = Lists.newArrayList(poseItem);
        this.flagsDataList = Lists.newArrayList(flagsItem);
    }

    /**
     * Pose values change only when at least one axis moves past isNearAngle, so repeated equal
     * calls leave stateDirty untouched and nothing is resent.
     */
    @Override
    public void applyRotation(float yaw, float pitch, float roll) {
        Rotations rot = (Rotations)poseItem.getValue();
        if (isNearAngle(rot.getX(), yaw) && isNearAngle(rot.getY(), pitch) && isNearAngle(rot.getZ(), roll)) return;
        // Marking stateDirty is what lets sendTeleport push the new pose later; this method sends
        // nothing itself.
        this.poseItem.setValue(new Rotations(yaw, pitch, roll)); 
        this.stateDirty = true;
    }

    @Override
    public boolean updateYaw(float yaw) {
        // Returns false and leaves the stand unchanged when the superclass rejects the yaw;
        // buildBundle later uses the stored value as the stand's spawn yaw.
        if (!super.updateYaw(yaw)) return false;
        stand.bt = yaw;
        stand.setYHeadRot(yaw);
        return true;
    }

    /**
     * Position comes from the given snapshot, not the entity, so spawns land at the tracked root
     * or head position.
     */
    private static ClientboundAddEntityPacket createAddEntityPacket(Entity entity, PositionSnapshot pos, double yaw) {
        return new ClientboundAddEntityPacket(
                entity.ar(), entity.cK(), pos.x, pos.y, pos.z,
                entity.dR(), entity.dP(), entity.ap(), 0, entity.dA(), yaw);
    }

    /**
     * The pose is copied into the stand's own setter first, so getNonDefaultValues includes the
     * current rotation in the metadata packet.
     */
    private ClientboundBundlePacket buildBundle() {
        if (slot == EquipmentSlot.MAINHAND) {
            stand.setRightArmPose((Rotations)poseItem.getValue());
        }
        else {
            stand.setHeadPose((Rotations)poseItem.getValue());
        }
        ClientboundAddEntityPacket armorStandPacket = createAddEntityPacket(stand, headPos, stand.bt);
        ClientboundSetEntityDataPacket armorStandMetadataPacket = new ClientboundSetEntityDataPacket(stand.ar(), stand.au().getNonDefaultValues());
        ClientboundAddEntityPacket cloudPacket = createAddEntityPacket(areaEffectCloud, rootPos, 0);
        ClientboundSetEntityDataPacket cloudMetadataPacket = new ClientboundSetEntityDataPacket(areaEffectCloud.ar(), areaEffectCloud.au().getNonDefaultValues());
        // The passenger list set here is what ClientboundSetPassengersPacket reads, so the stand
        // is sent as riding the cloud.
        areaEffectCloud.aR = ImmutableList.of(this.stand);
        ClientboundSetPassengersPacket setPassengersPacket = new ClientboundSetPassengersPacket(areaEffectCloud);
        // Passengers come last because both entity ids must already exist on the client; the
        // bundle lets the client apply all five packets together.
        return new ClientboundBundlePacket(List.of(armorStandPacket, armorStandMetadataPacket, cloudPacket, cloudMetadataPacket, setPassengersPacket));
    }

    @Override
    public void sendUpdate(List viewers) {
        // One bundle is built and shared by every visible viewer, so a full refresh costs one
        // build however many viewers there are.
        ClientboundBundlePacket packet = buildBundle();
        for (int i = 0; i < viewers.size(); ++i) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (viewer.isVisible()) {
                sendPacketToViewer(viewer, packet);
            }
        }
    }

    @Override
    public void addViewer(PlayerViewer pv) {
        // Sent with no visibility check; the caller chooses who becomes a viewer.
        sendPacketToViewer(pv, buildBundle());
    }

    @Override
    public void removeViewer(PlayerViewer pv) {
        sendPacketToPlayer(pv.player, removePacket);
    }

    @Override
    public void sendDestroyPackets(List viewers, int customModelData) {
        ClientboundSetEquipmentPacket equipmentPacket = getEquipmentPacket(customModelData);
        for (int i = 0; i < viewers.size(); ++i) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (!viewer.isAlwaysShown()) {
                this.sendPacketToPlayer(viewer.player, equipmentPacket);
            }
        }
    }

    @Override
    public void sendDestroyTo(PlayerViewer viewer, int customModelData) {
        ClientboundSetEquipmentPacket equipmentPacket = getEquipmentPacket(customModelData);
        if (!viewer.isAlwaysShown()) {
            this.sendPacketToPlayer(viewer.player, equipmentPacket);
        }
    }

    @Override
    public void sendSpawnPackets(List viewers, int customModelData) {
        // Uses the metadataCache item with the fixed 0xff7e7e tint. Always-shown viewers are
        // skipped here too.
        ClientboundSetEquipmentPacket equipmentPacket = getSkinEquipmentPacket(customModelData);
        for (int i = 0; i < viewers.size(); ++i) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (!viewer.isAlwaysShown()) {
                this.sendPacketToPlayer(viewer.player, equipmentPacket);
            }
        }
    }

    @Override
    public void sendEquipment(@Nullable Player player, List viewers, ItemStack item) {
        // The copy has name, rarity, model data, custom data and one more component removed before
        // it is sent, so viewers get the item without those components; only visible viewers
        // receive it.
        net.minecraft.world.item.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(item);
        nmsItemStack.e(DataComponents.ITEM_NAME);
        nmsItemStack.e(DataComponents.CUSTOM_NAME);
        nmsItemStack.e(DataComponents.RARITY);
        nmsItemStack.e(DataComponents.CUSTOM_MODEL_DATA);
        nmsItemStack.e(DataComponents.ak);
        nmsItemStack.e(DataComponents.CUSTOM_DATA);
        List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> equipment = new ArrayList<>();
        equipment.add(new Pair<>(this.slot, nmsItemStack));
        ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(this.stand.ar(), equipment);
        for (int i = 0; i < viewers.size(); ++i) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (viewer.isVisible()) {
                this.sendPacketToPlayer(viewer.player, packet);
            }
        }
    }

    private net.minecraft.world.item.ItemStack createHeadItem(int customModelData, boolean usePersistentColor) {
        // A model data value of -1 means an empty slot, so air is sent and no model is applied.
        if (customModelData == -1) {
            return CraftItemStack.asNMSCopy(new ItemStack(Material.AIR));
        }
        net.minecraft.world.item.ItemStack customHead;
        // A player head is used only when armorStand is set and a skin exists; otherwise a spawn
        // egg tinted through its potion contents is used, with a sharpness enchantment adding the
        // glint when enchanted.
        if (armorStand && this.playerSkin != null) {
            ItemStack head = ClientEntity.createPlayerHead(this.playerSkin);
            customHead = CraftItemStack.asNMSCopy(head);
        }
        else {
            customHead = new net.minecraft.world.item.ItemStack(Items.VINDICATOR_SPAWN_EGG, 1);
            if (usePersistentColor) {
                customHead.set(DataComponents.POTION_CONTENTS,
                        new PotionContents(PotionContents.EMPTY.potion(), Optional.of(Integer.valueOf(0xff7e7e)), PotionContents.EMPTY.customEffects(), PotionContents.EMPTY.g()));
            }
            else {
                customHead.set(DataComponents.POTION_CONTENTS,
                        new PotionContents(PotionContents.EMPTY.potion(), Optional.of(Integer.valueOf(this.color)), PotionContents.EMPTY.customEffects(), PotionContents.EMPTY.g()));
            }
            if (this.enchanted) {
                customHead.enchant(CraftEnchantment.bukkitToMinecraftHolder(Enchantment.SHARPNESS), 1);
            }
        }
        // Model data is sent as one float; 1005 becomes [1005.0], but values above 2^24 lose
        // precision (16777217 becomes 16777216.0).
        customHead.set(DataComponents.CUSTOM_MODEL_DATA,
                new CustomModelData(List.of(customModelData * 1.0F), List.of(), List.of(), List.of()));
        return customHead;
    }

    private ClientboundSetEquipmentPacket getSkinEquipmentPacket(int customModelData) {
        // Packets are cached per model data value, so a changed enchanted flag or skin is not
        // reflected for a value already built.
        ClientboundSetEquipmentPacket equipmentPacket = (ClientboundSetEquipmentPacket)this.metadataCache.get(customModelData);
        if (equipmentPacket == null) {
            net.minecraft.world.item.ItemStack customHead = this.createHeadItem(customModelData, true);
            List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> equipment = new ArrayList<>();
            equipment.add(new Pair<>(this.slot, customHead));
            equipmentPacket = new ClientboundSetEquipmentPacket(this.stand.ar(), equipment);
            this.metadataCache.put(customModelData, equipmentPacket);
        }
        return equipmentPacket;
    }

    private ClientboundSetEquipmentPacket getEquipmentPacket(int customModelData) {
        // Cached in spawnedCache; the color used is the one current when a value is first built,
        // and later color changes do not rebuild it.
        ClientboundSetEquipmentPacket equipmentPacket = (ClientboundSetEquipmentPacket)this.spawnedCache.get(customModelData);
        if (equipmentPacket == null) {
            net.minecraft.world.item.ItemStack customHead = this.createHeadItem(customModelData, false);
            List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> equipment = new ArrayList<>();
            equipment.add(new Pair<>(this.slot, customHead));
            equipmentPacket = new ClientboundSetEquipmentPacket(this.stand.ar(), equipment);
            this.spawnedCache.put(customModelData, equipmentPacket);
        }
        return equipmentPacket;
    }

    @Override
    public void sendTeleport(List viewers) {
        // A visible entity sends only when it has viewers and a pose change is pending; a hidden
        // one always goes on. Example: hidden=false, stateDirty=true and two viewers sends;
        // hidden=false with no viewers returns early.
        if (!this.hidden && (viewers.isEmpty() || !this.stateDirty)) {
            return;
        }
        this.sendDataTo(viewers, equipmentDataList);
        this.stateDirty = false;
    }

    @Override
    public void sendPose(boolean isFloating, @Nullable LivingEntity rootEntity, List viewers) {
        // Runs when hidden, when there are viewers, or when a flag is dirty. Floating entities
        // take the smoothed tracking path and return, so both dirty flags survive that branch.
        if (this.hidden || !viewers.isEmpty() || this.positionDirty || this.rotationDirty) {
            if (isFloating) {
                this.sendTracking(viewers);
                return;
            }
            
            pendingBundle = null;
            
            // Only viewers both visible and partly visible get movement.
            for (int i = 0; i < viewers.size(); ++i) {
                PlayerViewer viewer = (PlayerViewer) viewers.get(i);
                if (!viewer.isVisible() || !viewer.isPartlyVisible())
                    continue;
                    
                sendMovement(
                    viewer,
                    location.getYaw(),
                    this.rootPos,
                    this.headPos
                );
            }
            
            // Flags are cleared after the loop because sendMovement reads them for each viewer;
            // clearing earlier would suppress every teleport.
            this.positionDirty = false;
            this.rotationDirty = false;
        }
    }
    
    public void sendTracking(List viewers) {
        // Smoothing runs before sending, so viewers get smoothed positions; only positionDirty is
        // cleared, so a pending rotation is still sent later.
        this.smoothMovement();
        pendingBundle = null;
        for (int k = 0; k < viewers.size(); ++k) {
            PlayerViewer viewer = (PlayerViewer)viewers.get(k);
            if (
                !viewer.isVisible() || 
                !viewer.isPartlyVisible()
            ) continue;
            this.sendMovement(viewer, this.location.getYaw(), this.smoothedHeadPos, this.smoothedBodyPos);
        }
        this.positionDirty = false;
    }
    
    FriendlyByteBuf createTeleportBuf(boolean includeId, int entityId, double x, double y, double z, float yRot, float xRot, boolean onGround) {
        // Netty grows the buffer past its initial 30 bytes if needed.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer(30));
        // The packet id is written as a varint ahead of the body only when includeId is true.
        if (includeId) buf.writeVarInt(PacketIdTable.spawnPacketId);
        buf.writeVarInt(entityId);
        // Zero delta movement and an empty relative set make the teleport absolute: x, y, z, yaw
        // and pitch are the final values.
        PositionMoveRotation pos = new PositionMoveRotation(new Vec3(x, y, z), Vec3.c, yRot, xRot);
        PositionMoveRotation.a.encode(buf, pos);
        Relative.m.encode(buf, Set.of());
        buf.writeBoolean(onGround);
        return buf;
    }
    
    FriendlyByteBuf createDataBuf(int entityId, List dataList) {
        // Data value serializers write through a registry-aware buffer; an empty registry access
        // is given.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new FriendlyByteBuf(Unpooled.buffer(30)), RegistryAccess.EMPTY);
        buf.writeVarInt(PacketIdTable.metadataPacketId);
        buf.writeVarInt(entityId);
        writeDataValues(dataList, buf);
        return buf;
    }
    
    /**
     * The rotation flag moves the stand (entityId) to the body position with the yaw; the position
     * flag moves the entity whose id the constructor stored in ticksAlive, the cloud id also used
     * in removePacket, to the root position with zero rotation.
     */
    protected void sendMovement(PlayerViewer viewer, float yaw, PositionSnapshot root, PositionSnapshot body) {
        if (this.rotationDirty) {
            FriendlyByteBuf buf = createTeleportBuf(true, this.entityId, body.x, body.y, body.z, yaw, 0, false);
            sendBufToPlayer(viewer.player, buf);
        }
        if (this.positionDirty) {
            FriendlyByteBuf buf = createTeleportBuf(true, this.ticksAlive, root.x, root.y, root.z, 0, 0, false);
            sendBufToPlayer(viewer.player, buf);
        }
    }

    @Override
    public void sendGlowUpdate(List viewers) {
        // With no viewers the flags byte is left unchanged.
        if (viewers.isEmpty()) return;
        // Example: flags 0x20 become 0x60 when glowing and go back to 0x20 when not.
        if (this.glowing) {
            // Only the glowing bit (0x40) of the flags byte is set or cleared; the other bits are kept.
            this.flagsItem.setValue((byte)((Byte) this.flagsItem.getValue() | 0x40));
        }
        else {
            this.flagsItem.setValue((byte)((Byte) this.flagsItem.getValue() & ~0x40));
        }
        this.sendDataTo(viewers, this.flagsDataList);
    }

    /**
     * A separate buffer is built for each viewer, and only viewers both visible and fully visible
     * receive data, which is stricter than the movement path.
     */
    private void sendDataTo(List viewers, List dataItems) {
        for (int i = 0; i < viewers.size(); ++i) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (!viewer.isVisible() || !viewer.isFullyVisible()) continue;
            
            sendBufToPlayer(viewer.player, createDataBuf(this.entityId, dataItems));
        }
    }

    @Override
    public void sendInitialState(Player player) {
        // Max health base value is set to 1 before the stand's syncable attributes are read, so
        // the attribute packet carries it.
        this.stand.h(Attributes.MAX_HEALTH).setBaseValue(1);
        sendPacketToPlayer(player, new ClientboundUpdateAttributesPacket(this.entityId, this.stand.fg().getSyncableAttributes()));
    }

    /**
     * Packet objects for viewers and players go through the service's hideItemFrom, while raw
     * buffers go through PacketManager.showItemTo.
     */
    public void sendPacketToViewer(PlayerViewer viewer, Packet nmsPacket) {
        ItemDisplayHandler manager = PacketManager.getService();
        manager.hideItemFrom(viewer.player, nmsPacket);
    }

    public void sendPacketToPlayer(Player player, Packet nmsPacket) {
        ItemDisplayHandler manager = PacketManager.getService();
        manager.hideItemFrom(player, nmsPacket);
    }

    public void sendBufToPlayer(Player player, FriendlyByteBuf buf) {
        PacketManager.showItemTo(player, buf);
    }
    
    /**
     * Each item is written as accessor id, serializer and current value, so later setValue changes
     * show up in the next buffer.
     */
    public static void writeDataValues(List list, RegistryFriendlyByteBuf output) {
        for (SynchedEntityData.DataItem value : (List<SynchedEntityData.DataItem>) list) {
            new SynchedEntityData.DataValue(value.getAccessor().id(), value.getAccessor().serializer(), value.getValue()).write(output);
        }
        // end marker of the data value list
        output.writeByte(255);
    }
    
    /**
     * Records the class name of the packet and, for bundles, of each sub-packet too.
     */
    private void logPacket(Packet packet) {
        PacketRateMonitor.recordPacket(packet.getClass().getName());
        if (packet instanceof ClientboundBundlePacket bundle) {
            for (Packet subPacket : bundle.subPackets()) {
                PacketRateMonitor.recordPacket(subPacket.getClass().getName());
            }
        }
    }
    
    private void logBuf(FriendlyByteBuf buf) {
        // Records a caller trace taken from PathUtils rather than anything read from the buffer.
        PacketRateMonitor.recordPacket(PathUtils.callerTrace(3, 5));
    }

    @Override
    public void sendMessage(Player player, Object packet) {
        // A non-Packet argument throws ClassCastException here.
        this.sendPacketToPlayer(player, (Packet) packet);
    }

}
