/*
 * Shows an item to players through two client-side entities: an invisible armor stand that wears
 * the item in one equipment slot, and an invisible zero-radius area effect cloud that the stand
 * rides as a passenger. The constructor sets up both entity objects and keeps the synched data
 * items for the stand's pose (right arm or head, chosen by slot) and its flags byte. A new viewer
 * gets one bundle of add, data and passenger packets. Later changes go out as cached equipment
 * packets, or as teleport and metadata buffers written by hand. The dirty flags inherited from
 * ClientEntity decide what each send method emits, and each method clears its flags after sending.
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
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_21_R2.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ArmorStandItemDisplay extends ClientEntity {
    /**
     * Resolved once for all instances in the static initializer. Only the non-Paper constructor
     * path reads it.
     */
    static Field dataItemsField;
    private final ArmorStand stand;
    private final AreaEffectCloud areaEffectCloud;
    private final ClientboundRemoveEntitiesPacket removePacket;
    /**
     * Set to null at the start of each move pass in sendPose and refreshViewers.
     */
    ClientboundBundlePacket pendingBundle;

    /**
     * One-element lists let sendDataItems write just the pose or just the flags entry, without
     * allocating a list per send.
     */
    private final List poseItems;
    private final List flagItems;
    /**
     * The live entry inside the stand's synched data, so setValue here changes the stand's own
     * state. buildSpawnBundle reads it back later.
     */
    private final SynchedEntityData.DataItem poseItem;
    /**
     * Entry for the first EntityDataAccessor field found by type on Entity (index 0).
     * sendGlowUpdate edits its bits.
     */
    private final SynchedEntityData.DataItem flagsItem;
    private final EquipmentSlot nmsSlot;

    static {
        // Backing array of the synched data items, read directly when not running on Paper
        dataItemsField = ReflectionUtil.findFieldByType(SynchedEntityData.class, SynchedEntityData.DataItem[].class);
        // Throwing here fails class initialization, so no instance can be built without the array
        // field.
        if (ArmorStandItemDisplay.dataItemsField == null) {
            throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
        }
    }

    /**
     * Each setup step below must finish before the poseItem and flagsItem lookups, because those
     * read the stand's synched data.
     */
    public ArmorStandItemDisplay(final Location location, final org.bukkit.inventory.EquipmentSlot slot, final boolean hidden, final boolean marker, final boolean small) {
        super(location, hidden);
        final ServerLevel handle = ((CraftWorld)location.getWorld()).getHandle();
        this.stand = new ArmorStand(handle, location.getX(), location.getY(), location.getZ());
        // headPos takes the stand's own coordinates from du(). rootPos below does the same for the
        // cloud.
        this.headPos = new PositionSnapshot(this.stand.du().x, this.stand.du().y, this.stand.du().z);
        this.entityId = this.stand.ar();
        this.stand.setNoGravity(true);
        this.stand.setCustomNameVisible(false);
        this.stand.setInvisible(true);
        this.stand.setNoBasePlate(true);
        // The stand is a marker unless small is true and marker is false. For example,
        // marker=false with small=true gives a non-marker, and small=false gives a marker whatever
        // marker is.
        this.stand.setMarker(marker || !small);
        this.stand.setHealth(0.0f);
        this.stand.w(0.0f);
        this.areaEffectCloud = new AreaEffectCloud(handle, location.getX(), location.getY(), location.getZ());
        // ticksAlive holds the cloud's id from ar(). The same id is the second entry of
        // removePacket.
        this.ticksAlive = this.areaEffectCloud.ar();
        this.rootPos = new PositionSnapshot(this.areaEffectCloud.du().x, this.areaEffectCloud.du().y, this.areaEffectCloud.du().z);
        // The cloud gets a duration of -1, the lowest wait time, a radius of 0 and a potion color
        // with alpha 0, so the client shows it as nothing but a mount.
        this.areaEffectCloud.af = Integer.MIN_VALUE;
        this.areaEffectCloud.setDuration(-1);
        this.areaEffectCloud.setWaitTime(Integer.MIN_VALUE);
        this.areaEffectCloud.setRadius(0.0f);
        this.areaEffectCloud.setPotionContents(new PotionContents(this.areaEffectCloud.k.potion(), Optional.of(new Color(0, 0, 0, 0).getRGB()), this.areaEffectCloud.k.customEffects(), this.areaEffectCloud.k.g()));
        this.areaEffectCloud.setInvisible(true);
        // headOffset is three quarters of the cloud's dimension height. A height of 0.5 would give
        // 0.375.
        this.headOffset = this.areaEffectCloud.aq().getDimensions().height() * 0.75;
        // The smoothed snapshots pair up with the arguments of sendMoveTo. smoothedHeadPos starts
        // from rootPos (the cloud) and smoothedBodyPos from headPos (the stand), matching how
        // refreshViewers passes them as root and head.
        this.smoothedHeadPos = this.rootPos.copy();
        this.smoothedBodyPos = this.headPos.copy();
        this.smoothedHeadRot = this.rootPos.copy();
        this.smoothedBodyRot = this.headPos.copy();
        // Built once with both ids, so a single packet removes the stand and the cloud for any
        // viewer.
        this.removePacket = new ClientboundRemoveEntitiesPacket(new int[] { this.stand.ar(), this.areaEffectCloud.ar() });
        this.nmsSlot = EquipmentSlot.byName(PlayerUtils2.slotName(slot));
        // On Paper the entries are fetched through getItem. Otherwise the backing array is indexed
        // directly by each accessor's id.
        if (ReflectionUtil.isPaperServer()) {
            this.poseItem = this.stand.au().getItem((this.nmsSlot == EquipmentSlot.MAINHAND) ? ArmorStand.DATA_RIGHT_ARM_POSE : ArmorStand.DATA_HEAD_POSE);
            this.flagsItem = this.stand.au().getItem((EntityDataAccessor)ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0));
        }
        else {
            try {
                final SynchedEntityData.DataItem[] items = (SynchedEntityData.DataItem[])ArmorStandItemDisplay.dataItemsField.get(this.stand.au());
                this.poseItem = items[(this.nmsSlot == EquipmentSlot.MAINHAND) ? ArmorStand.DATA_RIGHT_ARM_POSE.id() : ArmorStand.DATA_HEAD_POSE.id()];
                this.flagsItem = items[((EntityDataAccessor)ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0)).id()];
            }
            catch (final IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        this.poseItems = Lists.newArrayList(new SynchedEntityData.DataItem[] { this.poseItem });
        this.flagItems = Lists.newArrayList(new SynchedEntityData.DataItem[] { this.flagsItem });
    }

    @Override
    public void applyRotation(final float x, final float y, final float z) {
        // isNearAngle compares each axis with the current pose. Only when one axis differs is the
        // value replaced and stateDirty set, which lets sendTeleport push the new pose later.
        final Rotations value = (Rotations)this.poseItem.getValue();
        if (isNearAngle(value.getX(), x) && isNearAngle(value.getY(), y) && isNearAngle(value.getZ(), z)) {
            return;
        }
        this.poseItem.setValue(new Rotations(x, y, z));
        this.stateDirty = true;
    }

    @Override
    public boolean updateYaw(final float yaw) {
        // The stand is changed only when the superclass accepts the yaw. yBodyRotO is what
        // buildSpawnBundle passes as head yaw in the stand's spawn packet.
        if (!super.updateYaw(yaw)) {
            return false;
        }
        this.stand.yBodyRotO = yaw;
        this.stand.setYHeadRot(yaw);
        return true;
    }

    /**
     * The position comes from the given snapshot, not from the entity, so the stand spawns at
     * headPos and the cloud at rootPos.
     */
    private static ClientboundAddEntityPacket createAddEntityPacket(final Entity entity, final PositionSnapshot position, final double headYaw) {
        return new ClientboundAddEntityPacket(entity.ar(), entity.cG(), position.x, position.y, position.z, entity.dO(), entity.dM(), entity.aq(), 0, entity.dz(), headYaw);
    }

    /**
     * The stand's pose setter is called with the current poseItem value before the non-default
     * data is collected for the bundle.
     */
    private ClientboundBundlePacket buildSpawnBundle() {
        if (this.nmsSlot == EquipmentSlot.MAINHAND) {
            this.stand.setRightArmPose((Rotations)this.poseItem.getValue());
        }
        else {
            this.stand.setHeadPose((Rotations)this.poseItem.getValue());
        }
        // The order matters. Both entities are spawned and given their data before the passengers
        // packet, which refers to both ids.
        final ClientboundAddEntityPacket standSpawn = createAddEntityPacket(this.stand, this.headPos, this.stand.yBodyRotO);
        final ClientboundSetEntityDataPacket standData = new ClientboundSetEntityDataPacket(this.stand.ar(), this.stand.au().getNonDefaultValues());
        final ClientboundAddEntityPacket cloudSpawn = createAddEntityPacket(this.areaEffectCloud, this.rootPos, 0.0);
        final ClientboundSetEntityDataPacket cloudData = new ClientboundSetEntityDataPacket(this.areaEffectCloud.ar(), this.areaEffectCloud.au().getNonDefaultValues());
        // The armor stand rides the cloud
        this.areaEffectCloud.q = ImmutableList.of(this.stand);
        // This packet reads the cloud's passenger list that was just assigned, so it must be built
        // after that line.
        final ClientboundSetPassengersPacket passengers = new ClientboundSetPassengersPacket(this.areaEffectCloud);
        return new ClientboundBundlePacket(List.of(standSpawn, standData, cloudSpawn, cloudData, passengers));
    }

    @Override
    public void sendUpdate(final List viewers) {
        // The full bundle is rebuilt on every call and the same instance goes to each visible
        // viewer.
        final ClientboundBundlePacket packet = this.buildSpawnBundle();
        for (int i = 0; i < viewers.size(); ++i) {
            final PlayerViewer viewer = (PlayerViewer)viewers.get(i);
            if (viewer.isVisible()) {
                this.sendPacket(viewer, packet);
            }
        }
    }

    @Override
    public void addViewer(final PlayerViewer viewer) {
        // No visibility check here, unlike sendUpdate.
        this.sendPacket(viewer, this.buildSpawnBundle());
    }

    @Override
    public void removeViewer(final PlayerViewer viewer) {
        this.sendPacketToPlayer(viewer.player, this.removePacket);
    }

    /**
     * Sends the cached equipment packet for entityIndex. Viewers marked always-shown keep their current
     * item.
     */
    @Override
    public void sendDestroyPackets(final List viewers, final int entityIndex) {
        // An entityIndex of -1 produces an air item (see createItemStack), which clears the slot.
        final ClientboundSetEquipmentPacket packet = this.getEquipmentPacket(entityIndex);
        for (int index = 0; index < viewers.size(); ++index) {
            final PlayerViewer viewer = (PlayerViewer)viewers.get(index);
            if (!viewer.isAlwaysShown()) {
                this.sendPacketToPlayer(viewer.player, packet);
            }
        }
    }

    @Override
    public void sendDestroyTo(final PlayerViewer viewer, final int entityIndex) {
        // Single-viewer form of sendDestroyPackets. It uses the same spawnedCache packet and the
        // same always-shown rule.
        final ClientboundSetEquipmentPacket packet = this.getEquipmentPacket(entityIndex);
        if (!viewer.isAlwaysShown()) {
            this.sendPacketToPlayer(viewer.player, packet);
        }
    }

    @Override
    public void sendSpawnPackets(final List viewers, final int entityIndex) {
        // Uses the metadataCache packet, whose egg carries the fixed color rather than this.color.
        final ClientboundSetEquipmentPacket packet = this.getSkinEquipmentPacket(entityIndex);
        for (int index = 0; index < viewers.size(); ++index) {
            final PlayerViewer viewer = (PlayerViewer)viewers.get(index);
            if (!viewer.isAlwaysShown()) {
                this.sendPacketToPlayer(viewer.player, packet);
            }
        }
    }

    @Override
    public void sendEquipment(@Nullable final Player player, final List viewers, final ItemStack stack) {
        // The Bukkit stack is turned into an NMS stack, and its name, rarity, model-data, ag and
        // custom-data components are removed before sending. The packet is built on each call, not
        // cached, and goes only to visible viewers.
        final net.minecraft.world.item.ItemStack nms = CraftItemStack.asNMSCopy(stack);
        nms.remove(DataComponents.ITEM_NAME);
        nms.remove(DataComponents.CUSTOM_NAME);
        nms.remove(DataComponents.RARITY);
        nms.remove(DataComponents.CUSTOM_MODEL_DATA);
        nms.remove(DataComponents.ag);
        nms.remove(DataComponents.CUSTOM_DATA);
        final List items = new ArrayList<>();
        items.add(new Pair(this.nmsSlot, nms));
        final ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(this.stand.ar(), items);
        for (int i = 0; i < viewers.size(); ++i) {
            final PlayerViewer viewer = (PlayerViewer)viewers.get(i);
            if (viewer.isVisible()) {
                this.sendPacketToPlayer(viewer.player, packet);
            }
        }
    }

    /**
     * Returns air for -1. That early return skips the CustomModelData step. For example,
     * entityIndex 5 with no skin gives a husk spawn egg with potion color this.color (or the fixed
     * color) and CustomModelData(5).
     */
    private net.minecraft.world.item.ItemStack createItemStack(final int entityIndex, final boolean alternateColor) {
        if (entityIndex == -1) {
            return CraftItemStack.asNMSCopy(new ItemStack(Material.AIR));
        }
        net.minecraft.world.item.ItemStack stack;
        // A player head is used only for an armor stand with a skin. Otherwise a spawn egg tinted
        // with a fixed color (alternateColor) or with this.color is used.
        if (this.armorStand && this.playerSkin != null) {
            stack = CraftItemStack.asNMSCopy(ClientEntity.createPlayerHead(this.playerSkin));
        }
        else {
            stack = new net.minecraft.world.item.ItemStack(Items.HUSK_SPAWN_EGG, 1);
            if (alternateColor) {
                // A fixed color literal takes the place of this.color. The rest of the contents
                // come from PotionContents.EMPTY.
                stack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(16744062), PotionContents.EMPTY.customEffects(), PotionContents.EMPTY.g()));
            }
            else {
                stack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(this.color), PotionContents.EMPTY.customEffects(), PotionContents.EMPTY.g()));
            }
            if (this.enchanted) {
                // Sharpness level 1 adds the enchantment glint to the egg. A player head never
                // gets it.
                stack.enchant(CraftEnchantment.bukkitToMinecraftHolder(Enchantment.SHARPNESS), 1);
            }
        }
        // The entityIndex becomes the item's CustomModelData value, so each index maps to one
        // model.
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(entityIndex));
        return stack;
    }

    /**
     * Packets are cached per entityIndex and never rebuilt here. Later changes to color, enchanted or
     * playerSkin do not reach an entityIndex that is already cached. The two caches stay separate because alternateColor
     * differs between them.
     */
    private ClientboundSetEquipmentPacket getSkinEquipmentPacket(final int entityIndex) {
        ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket)this.metadataCache.get(entityIndex);
        if (packet == null) {
            final net.minecraft.world.item.ItemStack nms = this.createItemStack(entityIndex, true);
            final List items = new ArrayList<>();
            items.add(new Pair(this.nmsSlot, nms));
            packet = new ClientboundSetEquipmentPacket(this.stand.ar(), items);
            this.metadataCache.put(entityIndex, packet);
        }
        return packet;
    }

    private ClientboundSetEquipmentPacket getEquipmentPacket(final int entityIndex) {
        // Same lazy build as getSkinEquipmentPacket, but stored in spawnedCache and built with
        // alternateColor false.
        ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket)this.spawnedCache.get(entityIndex);
        if (packet == null) {
            final net.minecraft.world.item.ItemStack nms = this.createItemStack(entityIndex, false);
            final List items = new ArrayList<>();
            items.add(new Pair(this.nmsSlot, nms));
            packet = new ClientboundSetEquipmentPacket(this.stand.ar(), items);
            this.spawnedCache.put(entityIndex, packet);
        }
        return packet;
    }

    @Override
    public void sendTeleport(final List viewers) {
        // When not hidden, nothing is sent if there are no viewers or the pose hasn't changed.
        // When hidden, the pose is always sent and stateDirty cleared, even if the list is empty.
        if (!this.hidden && (viewers.isEmpty() || !this.stateDirty)) {
            return;
        }
        this.sendDataItems(viewers, this.poseItems);
        this.stateDirty = false;
    }

    @Override
    public void sendPose(final boolean smoothed, @Nullable final LivingEntity entity, final List viewers) {
        // The method returns early only when not hidden, with no viewers and neither flag set.
        // With viewers but no dirty flags it still runs, and sendMoveTo then writes nothing.
        if (!this.hidden && viewers.isEmpty() && !this.positionDirty && !this.rotationDirty) {
            return;
        }
        // smoothed selects the smoothed positions. That path clears only positionDirty, so a pending
        // rotation is still sent on the next call.
        if (smoothed) {
            this.refreshViewers(viewers);
            return;
        }
        this.pendingBundle = null;
        for (int i = 0; i < viewers.size(); ++i) {
            final PlayerViewer viewer = (PlayerViewer)viewers.get(i);
            // Moves reach viewers that are visible and at least partly visible. Metadata in
            // sendDataItems needs fully visible viewers.
            if (viewer.isVisible() && viewer.isPartlyVisible()) {
                this.sendMoveTo(viewer, this.location.getYaw(), this.rootPos, this.headPos);
            }
        }
        // Both flags are cleared after the loop, because sendMoveTo reads them for every viewer.
        this.positionDirty = false;
        this.rotationDirty = false;
    }

    /**
     * smoothMovement runs first so the smoothed snapshots are current before they are sent. The
     * method is public, so the smoothed path can be driven without sendPose.
     */
    public void refreshViewers(final List viewers) {
        this.smoothMovement();
        this.pendingBundle = null;
        for (int i = 0; i < viewers.size(); ++i) {
            final PlayerViewer viewer = (PlayerViewer)viewers.get(i);
            if (viewer.isVisible() && viewer.isPartlyVisible()) {
                this.sendMoveTo(viewer, this.location.getYaw(), this.smoothedHeadPos, this.smoothedBodyPos);
            }
        }
        this.positionDirty = false;
    }

    // Raw packet body, optionally prefixed with its packet id
    FriendlyByteBuf createTeleportBuffer(final boolean spawnPacket, final int entityId, final double x, final double y, final double z, final float yaw, final float pitch, final boolean onGround) {
        // 30 bytes is only the starting capacity, since an Unpooled buffer grows as needed. Each
        // caller in this class passes spawnPacket true.
        final FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer(30));
        if (spawnPacket) {
            buf.writeVarInt(PacketIdTable.spawnPacketId);
        }
        buf.writeVarInt(entityId);
        PositionMoveRotation.a.encode(buf, new PositionMoveRotation(new Vec3(x, y, z), Vec3.c, yaw, pitch));
        // An empty relative set makes the position and angles absolute, not deltas.
        Relative.m.encode(buf, Set.of());
        buf.writeBoolean(onGround);
        return buf;
    }

    FriendlyByteBuf createMetadataBuffer(final int entityId, final List items) {
        // DataValue.write takes a RegistryFriendlyByteBuf, so the plain buffer is wrapped, here
        // with an empty registry access.
        final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new FriendlyByteBuf(Unpooled.buffer(30)), RegistryAccess.EMPTY);
        // Unlike the teleport buffer, the packet id is always written first.
        buf.writeVarInt(PacketIdTable.metadataPacketId);
        buf.writeVarInt(entityId);
        this.writeDataItems(items, buf);
        return buf;
    }

    /**
     * Rotation moves the stand (entityId) with the given yaw. Position moves the id stored in ticksAlive,
     * which the constructor sets to the cloud's id, and the stand follows as a passenger. Pitch is
     * always 0.
     */
    protected void sendMoveTo(final PlayerViewer viewer, final float yaw, final PositionSnapshot rootPosition, final PositionSnapshot headPosition) {
        // Rotation goes out before position. Each uses its own buffer and is gated on its own
        // dirty flag.
        if (this.rotationDirty) {
            final FriendlyByteBuf buf = this.createTeleportBuffer(true, this.entityId, headPosition.x, headPosition.y, headPosition.z, yaw, 0.0f, false);
            this.sendBuffer(viewer.player, buf);
        }
        if (this.positionDirty) {
            final FriendlyByteBuf buf = this.createTeleportBuffer(true, this.ticksAlive, rootPosition.x, rootPosition.y, rootPosition.z, 0.0f, 0.0f, false);
            this.sendBuffer(viewer.player, buf);
        }
    }

    @Override
    public void sendGlowUpdate(final List viewers) {
        // With no viewers even flagsItem stays unchanged, so the glow state is written only on a
        // later call that has viewers.
        if (viewers.isEmpty()) {
            return;
        }
        // Bit 0x40 of the entity flags byte is the glowing flag, so this.glowing maps straight
        // onto it.
        if (this.glowing) {
            // Sets bit 0x40 of the flags byte, leaving the other bits as they are.
            this.flagsItem.setValue((byte)((byte)this.flagsItem.getValue() | 0x40));
        }
        else {
            // Mask 0xFFFFFFBF clears only bit 0x40. The cast keeps the result a byte.
            this.flagsItem.setValue((byte)((byte)this.flagsItem.getValue() & 0xFFFFFFBF));
        }
        this.sendDataItems(viewers, this.flagItems);
    }

    private void sendDataItems(final List viewers, final List items) {
        for (int i = 0; i < viewers.size(); ++i) {
            final PlayerViewer viewer = (PlayerViewer)viewers.get(i);
            // A fresh buffer is built for each qualifying viewer, so no buffer is shared between
            // sends.
            if (viewer.isVisible() && viewer.isFullyVisible()) {
                this.sendBuffer(viewer.player, this.createMetadataBuffer(this.entityId, items));
            }
        }
    }

    @Override
    public void sendInitialState(final Player player) {
        // Max health gets a base value of 1.0, and the stand's syncable attributes are sent to
        // this one player under entityId.
        this.stand.g(Attributes.MAX_HEALTH).setBaseValue(1.0);
        this.sendPacketToPlayer(player, new ClientboundUpdateAttributesPacket(this.entityId, this.stand.eY().getSyncableAttributes()));
    }

    /**
     * Both sendPacket and sendPacketToPlayer go through the same service call. This one just takes
     * the player from the viewer.
     */
    public void sendPacket(final PlayerViewer viewer, final Packet packet) {
        PacketManager.getService().hideItemFrom(viewer.player, packet);
    }

    public void sendPacketToPlayer(final Player player, final Packet packet) {
        PacketManager.getService().hideItemFrom(player, packet);
    }

    public void sendBuffer(final Player player, final FriendlyByteBuf buf) {
        // Raw buffers from createTeleportBuffer and createMetadataBuffer go out here, not as
        // Packet objects.
        PacketManager.showItemTo(player, buf);
    }

    public void writeDataItems(final List list, final RegistryFriendlyByteBuf buf) {
        // Each entry is written as a DataValue made from its accessor's id and serializer and its
        // current value.
        for (final SynchedEntityData.DataItem item : (List<SynchedEntityData.DataItem>)list) {
            new SynchedEntityData.DataValue(item.getAccessor().id(), item.getAccessor().serializer(), item.getValue()).write(buf);
        }
        // End-of-metadata marker
        buf.writeByte(255);
    }

    private void logPacket(final Packet packet) {
        // The packet's class name is recorded. For a bundle, each sub-packet's class name is
        // recorded as well.
        PacketRateMonitor.recordPacket(packet.getClass().getName());
        if (packet instanceof ClientboundBundlePacket) {
            for (final Packet subPacket : ((ClientboundBundlePacket)packet).subPackets()) {
                PacketRateMonitor.recordPacket(subPacket.getClass().getName());
            }
        }
    }

    private void logBuffer(final FriendlyByteBuf buf) {
        // A caller trace string from PathUtils.callerTrace(3, 5) is recorded, not anything taken
        // from the buffer.
        final String caller = PathUtils.callerTrace(3, 5);
        PacketRateMonitor.recordPacket(caller);
    }

    @Override
    public void sendMessage(final Player player, final Object message) {
        // The message must be a Packet. Any other object fails the cast with a ClassCastException.
        this.sendPacketToPlayer(player, (Packet)message);
    }
}
