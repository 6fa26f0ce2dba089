/*
 * Shows one item on clients through a pair of entities built from the location's level and
 * described to players only by packets: an armor stand wearing the item in one equipment slot,
 * riding a zero-radius area effect cloud. The constructor captures the stand's live pose and flag
 * data items. Later pose and glow changes are written into those items and sent as hand-encoded
 * metadata buffers. Movement goes out as hand-encoded teleport buffers. The superclass dirty flags
 * (stateDirty, positionDirty, rotationDirty) decide which of these each call sends. Equipment
 * packets are cached per entity index in two maps, one per colour mode.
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

public class ArmorStandDisplay extends ClientEntity {
    /**
     * Found by type rather than name. The static block aborts class loading with a
     * RuntimeException when no such field exists, so the non-Paper branch of the constructor can
     * read it without a null check.
     */
    static Field dataItemsField;

    static {
        dataItemsField = ReflectionUtil.findFieldByType(SynchedEntityData.class, SynchedEntityData.DataItem[].class);
        if (dataItemsField == null) {
            throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
        }
    }

    private final ArmorStand stand;
    private final AreaEffectCloud effectCloud;
    private final ClientboundRemoveEntitiesPacket removePacket;
    ClientboundBundlePacket bundlePacket;
    /**
     * Single-element lists around poseDataItem and flagsDataItem. sendDataItems uses them so that
     * each metadata buffer carries exactly one entry.
     */
    private final List poseItems;
    private final List flagItems;
    private final SynchedEntityData.DataItem poseDataItem;
    private final SynchedEntityData.DataItem flagsDataItem;
    /**
     * Picks the pose accessor. MAINHAND uses ArmorStand.bW and the right-arm pose. Every other
     * slot uses ArmorStand.bT and the head pose.
     */
    private final EquipmentSlot displaySlot;

    public ArmorStandDisplay(Location location, org.bukkit.inventory.EquipmentSlot slot, boolean hidden, boolean marker, boolean small) {
        super(location, hidden);

        ServerLevel handle = ((CraftWorld)location.getWorld()).getHandle();
        this.stand = new ArmorStand(handle, location.getX(), location.getY(), location.getZ());
        // Both entities are created at the same location coordinates. headPos is taken from the
        // stand and rootPos from the cloud, and both start at those coordinates.
        this.headPos = new PositionSnapshot(this.stand.dv().x, this.stand.dv().y, this.stand.dv().z);
        this.entityId = this.stand.ar();

        this.stand.setShiftKeyDown(true);
        this.stand.setCustomNameVisible(false);
        this.stand.onAboveBubbleCol(true);
        this.stand.setNoBasePlate(true);
        // Only a small stand that was not asked to be a marker stays a non-marker. For example,
        // marker=false and small=true gives false; marker=false and small=false gives true.
        this.stand.setMarker(marker || !small);
        this.stand.setHealth(0.0f);
        this.stand.w(0.0F);

        this.effectCloud = new AreaEffectCloud(handle, location.getX(), location.getY(), location.getZ());
        this.ticksAlive = this.effectCloud.ar();
        this.rootPos = new PositionSnapshot(this.effectCloud.dv().x, this.effectCloud.dv().y, this.effectCloud.dv().z);

        // These settings (minimum tick count and wait time, duration -1, radius 0) are applied
        // before the cloud's data is read by buildSpawnBundle's getNonDefaultValues call, so
        // clients receive them in the spawn bundle.
        this.effectCloud.tickCount = Integer.MIN_VALUE;
        this.effectCloud.setDuration(-1);
        this.effectCloud.setWaitTime(Integer.MIN_VALUE);
        this.effectCloud.setRadius(0.0F);
        // new Color(0, 0, 0, 0).getRGB() is 0, so the cloud's potion colour becomes 0. The potion,
        // custom effects and g() values are carried over unchanged from the cloud's current u_3
        // contents.
        this.effectCloud.setPotionContents(new PotionContents(this.effectCloud.u_3.potion(), Optional.of(new Color(0, 0, 0, 0).getRGB()), this.effectCloud.u_3.customEffects(), this.effectCloud.u_3.g()));
        this.effectCloud.onAboveBubbleCol(true);
        // Three quarters of the height from effectCloud.ap().getDimensions(). For example, a
        // height of 0.5 gives a headOffset of 0.375.
        this.headOffset = this.effectCloud.ap().getDimensions().height() * 0.75;
        // Copies rather than shared references, so the smoothing done by smoothMovement cannot
        // move rootPos or headPos. The head pair is seeded from rootPos and the body pair from
        // headPos.
        this.smoothedHeadPos = this.rootPos.copy();
        this.smoothedBodyPos = this.headPos.copy();
        this.smoothedHeadRot = this.rootPos.copy();
        this.smoothedBodyRot = this.headPos.copy();
        // Built once with both ids and reused for every removeViewer call. A viewer therefore
        // always drops the stand and the cloud together.
        this.removePacket = new ClientboundRemoveEntitiesPacket(new int[] { this.stand.ar(), this.effectCloud.ar() });
        this.displaySlot = EquipmentSlot.byName(PlayerUtils2.slotName(slot));
        // Both branches yield the stand's own DataItem objects rather than copies, so setValue on
        // them also changes what stand.au().getNonDefaultValues() reports. The flag accessor is
        // the first EntityDataAccessor field found on Entity (index 0).
        if (ReflectionUtil.isPaperServer()) {
            this.poseDataItem = this.stand.au().getItem(this.displaySlot == EquipmentSlot.MAINHAND ? ArmorStand.bW : ArmorStand.bT);
            this.flagsDataItem = this.stand.au().getItem((EntityDataAccessor) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0));
        }
        else {
            try {
                SynchedEntityData.DataItem[] items = (SynchedEntityData.DataItem[]) ArmorStandDisplay.dataItemsField.get(this.stand.au());
                // The non-Paper path indexes the reflected array by accessor id, which relies on
                // the array slot matching the accessor's id.
                this.poseDataItem = items[(this.displaySlot == EquipmentSlot.MAINHAND ? ArmorStand.bW.id() : ArmorStand.bT.id())];
                this.flagsDataItem = items[((EntityDataAccessor) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0)).id()];
            }
            catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // Lists.newArrayList returns a mutable ArrayList holding the one item.
        this.poseItems = Lists.newArrayList(this.poseDataItem);
        this.flagItems = Lists.newArrayList(this.flagsDataItem);
    }

    @Override
    public void applyRotation(float x, float y, float z) {
        // Returns early when all three angles are near the current pose, so tiny changes neither
        // rewrite the item nor set stateDirty. Otherwise the new Rotations is picked up by the
        // next sendTeleport.
        Rotations value = (Rotations) this.poseDataItem.getValue();
        if (isNear(value.getX(), x) && isNear(value.getY(), y) && isNear(value.getZ(), z)) {
            return;
        }
        this.poseDataItem.setValue(new Rotations(x, y, z));
        this.stateDirty = true;
    }

    @Override
    public boolean updateYaw(float yaw) {
        // The superclass decides whether the yaw is accepted. Only an accepted yaw is copied into
        // stand.bt and the head rotation, which buildSpawnBundle then reads.
        if (!super.updateYaw(yaw)) {
            return false;
        }
        this.stand.bt = yaw;
        this.stand.setYHeadRot(yaw);
        return true;
    }

    private static ClientboundAddEntityPacket createAddEntityPacket(final Entity entity, final PositionSnapshot snapshot, final double headYaw) {
        // Position comes from the snapshot rather than from the entity, so spawns use the cached
        // rootPos and headPos values. The data argument is always 0.
        return new ClientboundAddEntityPacket(entity.ar(), entity.cK(), snapshot.x, snapshot.y, snapshot.z, entity.dR(), entity.dP(), entity.ap(), 0, entity.dA(), headYaw);
    }

    private ClientboundBundlePacket buildSpawnBundle() {
        // Copies the live pose item back into the stand before getNonDefaultValues runs. This
        // keeps the setter-based pose consistent with the value already held in the data item.
        if (this.displaySlot == EquipmentSlot.MAINHAND) {
            this.stand.setRightArmPose((Rotations) this.poseDataItem.getValue());
        }
        else {
            this.stand.setHeadPose((Rotations) this.poseDataItem.getValue());
        }
        // The stand's bt value is passed as the spawn head yaw. updateYaw keeps it equal to the
        // last accepted yaw.
        ClientboundAddEntityPacket standSpawn = createAddEntityPacket(this.stand, this.headPos, this.stand.bt);
        ClientboundSetEntityDataPacket standData = new ClientboundSetEntityDataPacket(this.stand.ar(), this.stand.au().getNonDefaultValues());
        ClientboundAddEntityPacket cloudSpawn = createAddEntityPacket(this.effectCloud, this.rootPos, 0.0);
        ClientboundSetEntityDataPacket cloudData = new ClientboundSetEntityDataPacket(this.effectCloud.ar(), this.effectCloud.au().getNonDefaultValues());
        // The armor stand rides the effect cloud
        this.effectCloud.aR = ImmutableList.of(this.stand);
        ClientboundSetPassengersPacket passengers = new ClientboundSetPassengersPacket(this.effectCloud);
        // The passenger packet is placed after both spawn and data packets, so the client already
        // knows both entities when the riding link arrives.
        return new ClientboundBundlePacket(List.of(standSpawn, standData, cloudSpawn, cloudData, passengers));
    }

    @Override
    public void sendUpdate(final List viewers) {
        // One bundle is built per call and shared by every visible viewer. Hidden viewers are
        // skipped.
        ClientboundBundlePacket bundle = this.buildSpawnBundle();
        for (int i = 0; i < viewers.size(); ++i) {
            PlayerViewer viewer = (PlayerViewer)viewers.get(i);
            if (viewer.isVisible()) {
                this.sendPacketTo(viewer, bundle);
            }
        }
    }

    @Override
    public void addViewer(final PlayerViewer viewer) {
        // Unlike sendUpdate, this call does not check isVisible. The new viewer always receives a
        // freshly built bundle.
        this.sendPacketTo(viewer, this.buildSpawnBundle());
    }

    @Override
    public void removeViewer(final PlayerViewer viewer) {
        this.sendPacketToPlayer(viewer.player, this.removePacket);
    }

    @Override
    public void sendDestroyPackets(final List viewers, final int entityIndex) {
        // Uses the spawnedCache packet, whose item is built with defaultColor false. Viewers
        // marked always shown are skipped. An entityIndex of -1 yields an air item.
        ClientboundSetEquipmentPacket packet = this.getEquipmentPacket(entityIndex);
        for (int j = 0; j < viewers.size(); ++j) {
            PlayerViewer viewer = (PlayerViewer)viewers.get(j);
            if (!viewer.isAlwaysShown()) {
                this.sendPacketToPlayer(viewer.player, packet);
            }
        }
    }

    @Override
    public void sendDestroyTo(final PlayerViewer viewer, final int entityIndex) {
        ClientboundSetEquipmentPacket packet = this.getEquipmentPacket(entityIndex);
        if (!viewer.isAlwaysShown()) {
            this.sendPacketToPlayer(viewer.player, packet);
        }
    }

    @Override
    public void sendSpawnPackets(final List viewers, final int entityIndex) {
        // Uses the metadataCache packet, whose item is built with the fixed default colour, and
        // skips always-shown viewers as sendDestroyPackets does.
        ClientboundSetEquipmentPacket packet = this.getSkinEquipmentPacket(entityIndex);
        for (int j = 0; j < viewers.size(); ++j) {
            PlayerViewer viewer = (PlayerViewer)viewers.get(j);
            if (!viewer.isAlwaysShown()) {
                this.sendPacketToPlayer(viewer.player, packet);
            }
        }
    }

    @Override
    public void sendEquipment(@Nullable final Player player, final List viewers, final ItemStack stack) {
        // asNMSCopy makes a copy, so the calls below on nmsStack leave the caller's Bukkit stack
        // untouched. The player argument is not read.
        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
        nmsStack.e(DataComponents.ITEM_NAME);
        nmsStack.e(DataComponents.CUSTOM_NAME);
        nmsStack.e(DataComponents.RARITY);
        nmsStack.e(DataComponents.CUSTOM_MODEL_DATA);
        nmsStack.e(DataComponents.ak);
        nmsStack.e(DataComponents.CUSTOM_DATA);
        List pairs = new ArrayList<>();
        pairs.add(new Pair(this.displaySlot, nmsStack));
        ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(this.stand.ar(), pairs);
        // Built once and sent only to visible viewers. The item goes into displaySlot of the
        // stand, not the cloud.
        for (int j = 0; j < viewers.size(); ++j) {
            PlayerViewer pViewer = (PlayerViewer)viewers.get(j);
            if (pViewer.isVisible()) {
                this.sendPacketToPlayer(pViewer.player, packet);
            }
        }
    }

    private net.minecraft.world.item.ItemStack createEquipmentItem(final int entityIndex, final boolean defaultColor) {
        // -1 means no entity, so the slot gets air and no custom model data is set.
        if (entityIndex == -1) {
            return CraftItemStack.asNMSCopy(new ItemStack(Material.AIR));
        }
        net.minecraft.world.item.ItemStack stack;
        // Uses a player head only when armorStand is set and a skin is present. Otherwise it uses
        // a tinted spawn egg, coloured either with the fixed value or with the instance's color
        // field, and enchanted with SHARPNESS level 1 when enchanted is set.
        if (armorStand && (playerSkin != null)) {
            stack = CraftItemStack.asNMSCopy(ClientEntity.createPlayerHead(playerSkin));
        }
        else {
            stack = new net.minecraft.world.item.ItemStack(Items.VINDICATOR_SPAWN_EGG, 1);
            if (defaultColor) {
                stack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(16744062), PotionContents.EMPTY.customEffects(), PotionContents.EMPTY.g()));
            }
            else {
                stack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(color), PotionContents.EMPTY.customEffects(), PotionContents.EMPTY.g()));
            }
            if (enchanted) {
                stack.enchant(CraftEnchantment.bukkitToMinecraftHolder(Enchantment.SHARPNESS), 1);
            }
        }
        // Applied to both the head and the egg. The index becomes the only float in the custom
        // model data; for example, index 5 gives 5.0f.
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(java.util.List.of(Float.valueOf((float)entityIndex)), java.util.List.of(), java.util.List.of(), java.util.List.of()));
        return stack;
    }

    private ClientboundSetEquipmentPacket getSkinEquipmentPacket(final int entityIndex) {
        // Lazily filled cache keyed by entityIndex. The default-colour and custom-colour packets
        // live in separate maps so that the two modes never return each other's packet for the
        // same index.
        ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket)this.metadataCache.get(entityIndex);
        if (packet == null) {
            net.minecraft.world.item.ItemStack item = this.createEquipmentItem(entityIndex, true);
            List pairs = new ArrayList<>();
            pairs.add(new Pair(this.displaySlot, item));
            packet = new ClientboundSetEquipmentPacket(this.stand.ar(), pairs);
            this.metadataCache.put(entityIndex, packet);
        }
        return packet;
    }

    private ClientboundSetEquipmentPacket getEquipmentPacket(final int entityIndex) {
        ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket)this.spawnedCache.get(entityIndex);
        if (packet == null) {
            net.minecraft.world.item.ItemStack item = this.createEquipmentItem(entityIndex, false);
            List pairs = new ArrayList<>();
            pairs.add(new Pair(this.displaySlot, item));
            packet = new ClientboundSetEquipmentPacket(this.stand.ar(), pairs);
            this.spawnedCache.put(entityIndex, packet);
        }
        return packet;
    }

    @Override
    public void sendTeleport(final List viewers) {
        // A hidden display always proceeds. Otherwise it returns when there are no viewers or
        // nothing is dirty. For example, hidden=false, stateDirty=true and two viewers sends the
        // pose item and then clears stateDirty.
        if (!this.hidden && (viewers.isEmpty() || !this.stateDirty)) {
            return;
        }
        this.sendDataItems(viewers, this.poseItems);
        this.stateDirty = false;
    }

    @Override
    public void sendPose(final boolean viewerOnly, @Nullable final LivingEntity entity, final List viewers) {
        // Returns only when the display is not hidden, there are no viewers, and neither position
        // nor rotation is dirty.
        if (!this.hidden && viewers.isEmpty() && !this.positionDirty && !this.rotationDirty) {
            return;
        }
        if (viewerOnly) {
            this.sendViewerUpdate(viewers);
            return;
        }
        this.bundlePacket = null;
        for (int i = 0; i < viewers.size(); ++i) {
            PlayerViewer viewer = (PlayerViewer)viewers.get(i);
            if (viewer.isVisible() && viewer.isPartlyVisible()) {
                // The non-smoothed path sends the raw rootPos and headPos.
                this.sendMoveUpdate(viewer, this.location.getYaw(), this.rootPos, this.headPos);
            }
        }
        // Both flags are cleared after the loop, even when no viewer qualified.
        this.rotationDirty = (this.positionDirty = false);
    }

    public void sendViewerUpdate(final List viewers) {
        // Clears only positionDirty. rotationDirty stays set, so every later sendViewerUpdate
        // keeps resending the stand teleport until the non-viewer path of sendPose clears it.
        this.smoothMovement();
        this.bundlePacket = null;
        for (int i = 0; i < viewers.size(); ++i) {
            PlayerViewer viewer = (PlayerViewer)viewers.get(i);
            if (viewer.isVisible() && viewer.isPartlyVisible()) {
                this.sendMoveUpdate(viewer, this.location.getYaw(), this.smoothedHeadPos, this.smoothedBodyPos);
            }
        }
        this.positionDirty = false;
    }

    FriendlyByteBuf createTeleportBuf(final boolean withId, final int entityId, final double x, final double y, final double z, final float yaw, final float pitch, final boolean onGround) {
        // Capacity 30 is only an initial size, because Unpooled buffers grow. When withId is set,
        // the spawnPacketId prefix comes first. Then come entityId, the encoded position/rotation
        // with Vec3.c as its second vector, an empty Set through Relative.m, and onGround.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer(30));
        if (withId) {
            buf.writeVarInt(PacketIdTable.spawnPacketId);
        }
        buf.writeVarInt(entityId);
        PositionMoveRotation.a.encode(buf, new PositionMoveRotation(new Vec3(x, y, z), Vec3.c, yaw, pitch));
        Relative.m.encode(buf, Set.of());
        buf.writeBoolean(onGround);
        return buf;
    }

    FriendlyByteBuf createMetadataBuf(final int entityId, final List items) {
        // A registry-aware wrapper with RegistryAccess.EMPTY is needed because writeDataItems
        // requires a RegistryFriendlyByteBuf.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new FriendlyByteBuf(Unpooled.buffer(30)), RegistryAccess.EMPTY);
        buf.writeVarInt(PacketIdTable.metadataPacketId);
        buf.writeVarInt(entityId);
        writeDataItems(items, buf);
        return buf;
    }

    protected void sendMoveUpdate(final PlayerViewer viewer, final float yaw, final PositionSnapshot rootSnapshot, final PositionSnapshot headSnapshot) {
        if (this.rotationDirty) {
            // Rotation is sent to the stand id held in entityId at the head snapshot with the
            // given yaw. Position is sent to the id in ticksAlive (assigned from effectCloud.ar())
            // at the root snapshot with zero rotation. Both flags being set sends two buffers.
            FriendlyByteBuf buf = this.createTeleportBuf(true, this.entityId, headSnapshot.x, headSnapshot.y, headSnapshot.z, yaw, 0.0f, false);
            this.sendBufferToPlayer(viewer.player, buf);
        }
        if (this.positionDirty) {
            FriendlyByteBuf buf = this.createTeleportBuf(true, this.ticksAlive, rootSnapshot.x, rootSnapshot.y, rootSnapshot.z, 0.0f, 0.0f, false);
            this.sendBufferToPlayer(viewer.player, buf);
        }
    }

    @Override
    public void sendGlowUpdate(final List viewers) {
        // With no viewers, the flag item is left unchanged, so the glow change reaches the data
        // item only on a later call that has viewers.
        if (viewers.isEmpty()) {
            return;
        }
        if (this.glowing) {
            // Only the glowing flag bit is touched. Adding 0x40 sets it and masking with ~0x40
            // clears it, leaving the other bits as they were.
            this.flagsDataItem.setValue((byte)((byte)this.flagsDataItem.getValue() | 0x40));
        }
        else {
            this.flagsDataItem.setValue((byte)((byte)this.flagsDataItem.getValue() & ~0x40));
        }
        this.sendDataItems(viewers, this.flagItems);
    }

    private void sendDataItems(final List viewers, final List items) {
        for (int i = 0; i < viewers.size(); ++i) {
            PlayerViewer viewer = (PlayerViewer)viewers.get(i);
            // A new buffer is built for each viewer that is both visible and fully visible.
            if (viewer.isVisible() && viewer.isFullyVisible()) {
                this.sendBufferToPlayer(viewer.player, this.createMetadataBuf(this.entityId, items));
            }
        }
    }

    @Override
    public void sendInitialState(final Player player) {
        // The stand's MAX_HEALTH base is set to 1.0 before the syncable attributes are read. The
        // resulting packet goes to one player under entityId.
        this.stand.h(Attributes.MAX_HEALTH).setBaseValue(1.0);
        ClientboundUpdateAttributesPacket attributesPacket = new ClientboundUpdateAttributesPacket(this.entityId, this.stand.fg().getSyncableAttributes());
        this.sendPacketToPlayer(player, attributesPacket);
    }

    public void sendPacketTo(final PlayerViewer viewer, final Packet packet) {
        // Every packet path in this class ends here or in sendPacketToPlayer. Both hand the packet
        // to PacketManager.getService().hideItemFrom.
        PacketManager.getService().hideItemFrom(viewer.player, packet);
    }

    public void sendPacketToPlayer(final Player player, final Packet packet) {
        PacketManager.getService().hideItemFrom(player, packet);
    }

    public void sendBufferToPlayer(final Player player, final FriendlyByteBuf buf) {
        // Raw buffers take a separate route, through PacketManager.showItemTo.
        PacketManager.showItemTo(player, buf);
    }

    public static void writeDataItems(final List list, final RegistryFriendlyByteBuf buf) {
        ((List<SynchedEntityData.DataItem>) list).forEach((item) -> new SynchedEntityData.DataValue(item.getAccessor().id(), item.getAccessor().serializer(), item.getValue()).write(buf));
        buf.writeByte(255);
    }

    private void logPacketClasses(Packet packet) {
        // Records the outer class name, plus the name of every sub-packet when the packet is a
        // bundle.
        PacketRateMonitor.recordPacket(packet.getClass().getName());
        if (packet instanceof ClientboundBundlePacket) {
            ClientboundBundlePacket bundle = (ClientboundBundlePacket) packet;
            for (Packet sub : bundle.subPackets()) {
                PacketRateMonitor.recordPacket(sub.getClass().getName());
            }
        }
    }

    private void logBufferUsage(FriendlyByteBuf buf) {
        // Records the string from PathUtils.callerTrace(3, 5).
        PacketRateMonitor.recordPacket(PathUtils.callerTrace(3, 5));
    }

    @Override
    public void sendMessage(final Player player, final Object message) {
        // The message must be a Packet. Any other object fails the cast with ClassCastException.
        this.sendPacketToPlayer(player, (Packet)message);
    }
}
