/*
 * Shows one item to chosen players through a client-side armor stand that rides an invisible area
 * effect cloud, without adding either entity to the world's entity list. The constructor builds
 * both entities and grabs two live synced data entries from the stand: one pose (head or right
 * arm) and one flag byte. createBundlePacket spawns the pair for a viewer. Equipment packets put
 * the item in the chosen slot, cached per model id. Pose, glow and movement changes go out as
 * hand-written metadata and teleport buffers, driven by the stateDirty, positionDirty and
 * rotationDirty flags shared with ClientEntity.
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
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class EquipmentDisplayPacketSender extends ClientEntity {
    /**
     * Located by type, not by name: the SynchedEntityData field that holds the DataItem[] array.
     * Off Paper, the constructor reads this array and indexes it by accessor id. The static block
     * below stops class loading if the field cannot be found, so later code never meets a null
     * field.
     */
    static Field dataItemsField = ReflectionUtil.findFieldByType(SynchedEntityData.class, SynchedEntityData.DataItem[].class);
    private final ArmorStand displayStand;
    private final AreaEffectCloud areaEffectCloud;
    private final ClientboundRemoveEntitiesPacket removeEntitiesPacket;
    ClientboundBundlePacket bundlePacket;
    /**
     * Holds only poseItem, so sendTeleport(List) can push the pose without resending the stand's
     * other data.
     */
    private final List slotItems;
    /**
     * Holds only flagsItem, so sendGlowUpdate sends just the flag byte.
     */
    private final List flagItems;
    /**
     * This is the stand's own data entry, not a copy. Writing to it in applyRotation changes what
     * getNonDefaultValues and writeMetadata later read. It is the right-arm pose for MAINHAND and
     * the head pose for every other slot.
     */
    private final SynchedEntityData.DataItem poseItem;
    /**
     * The entry for the accessor that ReflectionUtil.getFieldValueByType returns at index 0 on
     * Entity. sendGlowUpdate treats its value as a Byte of bit flags.
     */
    private final SynchedEntityData.DataItem flagsItem;
    private final EquipmentSlot displaySlot;

    static {
        if (dataItemsField == null) {
            throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
        }
    }

    /**
     * Sets up the stand, the cloud and all cached packets and data entries. Every send method
     * depends on this state, so none can run before construction finishes.
     */
    public EquipmentDisplayPacketSender(Location location, org.bukkit.inventory.EquipmentSlot slot, boolean hidden, boolean small, boolean large) {
        super(location, hidden);
        ServerLevel handle = ((CraftWorld) location.getWorld()).getHandle();
        this.displayStand = new ArmorStand(handle, location.getX(), location.getY(), location.getZ());
        // headPos starts at the stand's position and rootPos at the cloud's. Both entities are
        // built at the same location.
        this.headPos = new PositionSnapshot(this.displayStand.dt().x, this.displayStand.dt().y, this.displayStand.dt().z);
        this.entityId = this.displayStand.ao();

        this.displayStand.setNoGravity(true);
        this.displayStand.o(false);
        this.displayStand.setInvisible(true);
        this.displayStand.setNoBasePlate(true);

        // The stand is small unless large is set and small is not. For example, small=false and
        // large=true gives full size, while small=false and large=false still gives a small stand.
        this.displayStand.setSmall(small || !large);
        this.displayStand.w(0f);
        this.displayStand.hurtCurrentlyUsedShield(0f);

        // invisible cloud that carries the armor stand as a passenger
        this.areaEffectCloud = new AreaEffectCloud(handle, location.getX(), location.getY(), location.getZ());
        this.ticksAlive = this.areaEffectCloud.ao();
        this.rootPos = new PositionSnapshot(this.areaEffectCloud.dt().x, this.areaEffectCloud.dt().y, this.areaEffectCloud.dt().z);

        // The cloud's timing values are pushed to extremes: af and wait time go to
        // Integer.MIN_VALUE and duration to -1.
        this.areaEffectCloud.af = Integer.MIN_VALUE;
        this.areaEffectCloud.setDuration(-1);
        this.areaEffectCloud.setWaitTime(Integer.MIN_VALUE);

        this.areaEffectCloud.setRadius(0f);
        // The tint comes from a Color with alpha 0, so the cloud keeps its other potion contents
        // but gets a fully transparent colour.
        this.areaEffectCloud.setPotionContents(new PotionContents(this.areaEffectCloud.t.potion(), Optional.of(new Color(0, 0, 0, 0).getRGB()), this.areaEffectCloud.t.customEffects(), this.areaEffectCloud.t.g()));

        this.areaEffectCloud.setInvisible(true);

        // The offset is three quarters of the height given by the cloud's dimensions. With a
        // height h, headOffset is 0.75h.
        this.headOffset = this.areaEffectCloud.an().getDimensions().height() * 0.75D;
        // The smoothed snapshots start as copies of the spawn points, so the first smoothMovement
        // call does not jump. The rotation snapshots copy the same points as the position ones.
        this.smoothedHeadPos = this.rootPos.copy();
        this.smoothedBodyPos = this.headPos.copy();
        this.smoothedHeadRot = this.rootPos.copy();
        this.smoothedBodyRot = this.headPos.copy();

        // Built once with both entity ids. Every removeViewer call reuses it, so one packet
        // despawns the stand and the cloud together.
        this.removeEntitiesPacket = new ClientboundRemoveEntitiesPacket(new int[]{this.displayStand.ao(), this.areaEffectCloud.ao()});

        this.displaySlot = EquipmentSlot.byName(PlayerUtils2.slotName(slot));

        // Paper servers can look up the entries through getItem. Elsewhere the raw array is read
        // and indexed by accessor id. An IllegalAccessException there is rethrown as unchecked, so
        // construction fails.
        if (ReflectionUtil.isPaperServer()) {
            this.poseItem = this.displayStand.getEntityData().getItem(this.displaySlot == EquipmentSlot.MAINHAND ? ArmorStand.bA : ArmorStand.bx);
            this.flagsItem = this.displayStand.getEntityData().getItem((EntityDataAccessor) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0));
        } else {
            try {
                SynchedEntityData.DataItem[] items = (SynchedEntityData.DataItem[]) dataItemsField.get(this.displayStand.getEntityData());
                this.poseItem = items[this.displaySlot == EquipmentSlot.MAINHAND ? ArmorStand.bA.id() : ArmorStand.bx.id()];
                this.flagsItem = items[((EntityDataAccessor) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0)).id()];
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        this.slotItems = Lists.newArrayList(new SynchedEntityData.DataItem[]{this.poseItem});
        this.flagItems = Lists.newArrayList(new SynchedEntityData.DataItem[]{this.flagsItem});

    }

    @Override
    public void applyRotation(float x, float y, float z) {
        // Each axis is compared through isNearAngle. A new Rotations is stored, and stateDirty
        // set, only when at least one axis has moved beyond that tolerance. Small jitter therefore
        // never triggers the pose metadata that sendTeleport(List) sends.
        Rotations value = (Rotations) this.poseItem.getValue();
        if (!this.isNearAngle(value.getX(), x) || !this.isNearAngle(value.getY(), y) || !this.isNearAngle(value.getZ(), z)) {
            this.poseItem.setValue(new Rotations(x, y, z));
            this.stateDirty = true;
        }
    }

    @Override
    public boolean updateYaw(float rotA) {
        // The stand is only changed when the parent accepts the new yaw. The result is passed on
        // so callers know whether anything changed.
        if (!super.updateYaw(rotA)) return false;
        this.displayStand.rotA = rotA;
        this.displayStand.w(rotA);
        return true;
    }

    /**
     * Spawns at the given snapshot instead of the entity's own position, and uses the yaw passed
     * in. That lets the stand use headPos and its rotA while the cloud uses rootPos and 0.
     */
    private static ClientboundAddEntityPacket createSpawnPacket(Entity entity, PositionSnapshot position, double yaw) {
        return new ClientboundAddEntityPacket(entity.ao(), entity.cG(), position.x, position.y, position.z, entity.dN(), entity.dL(), entity.an(), 0, entity.dy(), yaw);
    }

    /**
     * The current pose is first written back through the stand's setter, then its non-default
     * values are read. The order of the packets matters: both entities are spawned and given data
     * before the passengers packet, which names them both. The cloud's u field is set to a list
     * holding the stand before the passengers packet is built from the cloud.
     */
    private ClientboundBundlePacket createBundlePacket() {
        if (this.displaySlot == EquipmentSlot.MAINHAND) {
            this.displayStand.setRightArmPose((Rotations) this.poseItem.getValue());
        } else {
            this.displayStand.setHeadPose((Rotations) this.poseItem.getValue());
        }

        ClientboundAddEntityPacket spawnPacket = createSpawnPacket(this.displayStand, this.headPos, this.displayStand.rotA);
        ClientboundSetEntityDataPacket metadataPacket = new ClientboundSetEntityDataPacket(this.displayStand.ao(), this.displayStand.getEntityData().getNonDefaultValues());
        ClientboundAddEntityPacket cloudSpawnPacket = createSpawnPacket(this.areaEffectCloud, this.rootPos, 0d);
        ClientboundSetEntityDataPacket cloudMetadataPacket = new ClientboundSetEntityDataPacket(this.areaEffectCloud.ao(), this.areaEffectCloud.getEntityData().getNonDefaultValues());

        this.areaEffectCloud.u = ImmutableList.of(this.displayStand);
        ClientboundSetPassengersPacket passengersPacket = new ClientboundSetPassengersPacket(this.areaEffectCloud);

        return new ClientboundBundlePacket(List.of(spawnPacket, metadataPacket, cloudSpawnPacket, cloudMetadataPacket, passengersPacket));
    }

    @Override
    public void sendUpdate(List viewers) {
        // One bundle is built per call and shared by every visible viewer. Viewers that are not
        // visible get nothing.
        ClientboundBundlePacket bundle = createBundlePacket();
        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (viewer.isVisible()) {
                this.sendPacketTo(viewer, bundle);
            }
        }
    }

    @Override
    public void addViewer(PlayerViewer viewer) {
        // A new bundle is built each time, so a late joiner sees the current pose and data.
        this.sendPacketTo(viewer, createBundlePacket());
    }

    @Override
    public void removeViewer(PlayerViewer viewer) {
        this.sendPacket(viewer.player, this.removeEntitiesPacket);
    }

    @Override
    public void sendDestroyPackets(List viewers, int id) {
        // Sends the equipment packet that uses this.color, from spawnedCache, to each viewer not
        // marked always shown.
        ClientboundSetEquipmentPacket packet = this.getEquipmentPacket(id);
        for (int j = 0; j < viewers.size(); j++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(j);
            if (!viewer.isAlwaysShown()) {
                this.sendPacket(viewer.player, packet);
            }
        }
    }

    @Override
    public void sendDestroyTo(PlayerViewer viewer, int id) {
        ClientboundSetEquipmentPacket packet = this.getEquipmentPacket(id);
        if (!viewer.isAlwaysShown()) {
            this.sendPacket(viewer.player, packet);
        }
    }

    @Override
    public void sendSpawnPackets(List viewers, int id) {
        // Sends the fixed-colour packet from metadataCache, skipping viewers marked always shown.
        ClientboundSetEquipmentPacket packet = this.getHiddenEquipmentPacket(id);
        for (int j = 0; j < viewers.size(); j++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(j);
            if (!viewer.isAlwaysShown()) {
                this.sendPacket(viewer.player, packet);
            }
        }
    }


    @Override
    public void sendEquipment(@Nullable Player player, List viewers, ItemStack stack) {
        // The item is copied into a server-side stack, then the name, custom name, rarity, custom
        // model data, ak and custom data components are removed. The packet is built on every
        // call, never cached, and only visible viewers receive it.
        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
        nmsStack.e(DataComponents.ITEM_NAME);
        nmsStack.e(DataComponents.CUSTOM_NAME);
        nmsStack.e(DataComponents.RARITY);
        nmsStack.e(DataComponents.CUSTOM_MODEL_DATA);
        nmsStack.e(DataComponents.ak);
        nmsStack.e(DataComponents.CUSTOM_DATA);

        ArrayList items = new ArrayList();
        items.add(new Pair(this.displaySlot, nmsStack));
        ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(this.displayStand.ao(), items);

        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (viewer.isVisible()) {
                this.sendPacket(viewer.player, packet);
            }
        }
    }

    /**
     * An id of -1 returns air at once, with no custom model data. Otherwise the base item is a
     * player head when armorStand and playerSkin are both set. In every other case it is a shulker
     * spawn egg tinted either with the fixed value 16744062 or with this.color, enchanted with
     * Sharpness 1 if enchanted is set. The id then becomes the only float in the custom model
     * data, so id 12 gives [12.0].
     */
    private net.minecraft.world.item.ItemStack createEquipmentItem(int id, boolean fixedColor) {
        if (id == -1) {
            return CraftItemStack.asNMSCopy(new ItemStack(Material.AIR));
        }
        net.minecraft.world.item.ItemStack stack;
        if (this.armorStand && this.playerSkin != null) {
            stack = CraftItemStack.asNMSCopy(ClientEntity.createPlayerHead(this.playerSkin));
        } else {
            stack = new net.minecraft.world.item.ItemStack(Items.SHULKER_SPAWN_EGG, 1);
            if (fixedColor) {
                stack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(16744062), PotionContents.EMPTY.customEffects(), PotionContents.EMPTY.g()));

            } else {
                stack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(this.color), PotionContents.EMPTY.customEffects(), PotionContents.EMPTY.g()));
            }
            if (this.enchanted) {
                stack.enchant(CraftEnchantment.bukkitToMinecraftHolder(Enchantment.SHARPNESS), 1);
            }
        }
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(Float.valueOf(Float.valueOf((float) id).floatValue())), List.of(), List.of(), List.of()));
        return stack;
    }

    private ClientboundSetEquipmentPacket getHiddenEquipmentPacket(int id) {
        // Caching is keyed by id alone. The first call for an id fixes its item, so later changes
        // to the skin or the enchanted flag do not reach that id's cached packet.
        ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket) this.metadataCache.get(id);
        if (packet == null) {
            net.minecraft.world.item.ItemStack stack = this.createEquipmentItem(id, true);
            ArrayList list = new ArrayList();
            list.add(new Pair(this.displaySlot, stack));
            packet = new ClientboundSetEquipmentPacket(this.displayStand.ao(), list);
            this.metadataCache.put(id, packet);
        }

        return packet;
    }

    private ClientboundSetEquipmentPacket getEquipmentPacket(int id) {
        // The same per-id caching as getHiddenEquipmentPacket, with a separate map. It uses
        // this.color, so changing the colour later does not alter a packet already cached for an
        // id.
        ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket) this.spawnedCache.get(id);
        if (packet == null) {
            net.minecraft.world.item.ItemStack stack = this.createEquipmentItem(id, false);
            ArrayList list = new ArrayList();
            list.add(new Pair(this.displaySlot, stack));
            packet = new ClientboundSetEquipmentPacket(this.displayStand.ao(), list);
            this.spawnedCache.put(id, packet);
        }

        return packet;
    }

    @Override
    public void sendTeleport(List viewers) {
        // When not hidden, nothing is sent if there are no viewers or the pose is unchanged. When
        // hidden, the pose is always sent. For example, hidden=false, stateDirty=true and one
        // viewer sends the pose and clears stateDirty.
        if (!this.hidden && (viewers.isEmpty() || !this.stateDirty)) {
            return;
        }
        this.sendMetadataTo(viewers, this.slotItems);
        this.stateDirty = false;
    }

    @Override
    public void sendPose(boolean initial, @Nullable LivingEntity entity, List viewers) {
        // Goes on when hidden, when there are viewers, or when either dirty flag is set. An
        // initial call sends smoothed positions. Any other call sends rootPos and headPos directly
        // to partly visible viewers, then clears both flags.
        if (this.hidden || !viewers.isEmpty() || this.positionDirty || this.rotationDirty) {
            if (initial) {
                this.sendAnglesTo(viewers);
            } else {
                this.bundlePacket = null;

                for (int i = 0; i < viewers.size(); i++) {
                    PlayerViewer viewer = (PlayerViewer) viewers.get(i);
                    if (viewer.isVisible() && viewer.isPartlyVisible()) {
                        this.sendTeleport(viewer, this.location.getYaw(), this.rootPos, this.headPos);
                    }
                }
                positionDirty = false;
                this.rotationDirty = false;

            }
        }
    }

    /**
     * Unlike the non-initial branch of sendPose, this clears only positionDirty, so a pending
     * rotation stays marked for the next call.
     */
    public void sendAnglesTo(List viewers) {
        this.smoothMovement();
        this.bundlePacket = null;

        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (viewer.isVisible() && viewer.isPartlyVisible()) {
                this.sendTeleport(viewer, this.location.getYaw(), this.smoothedHeadPos, this.smoothedBodyPos);
            }
        }

        this.positionDirty = false;
    }

    /**
     * Layout: an optional leading PacketIdTable.spawnPacketId, the entity id as a VarInt, the
     * position and rotation record, an empty relative set so every value is absolute, then
     * onGround. The 30-byte starting size is only an initial capacity, and the buffer grows as it
     * is written.
     */
    FriendlyByteBuf createTeleportBuffer(boolean includeSpawnId, int id, double x, double y, double z, float yaw, float pitch, boolean onGround) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer(30));
        if (includeSpawnId) {
            buf.writeVarInt(PacketIdTable.spawnPacketId);
        }
        buf.writeVarInt(id);
        PositionMoveRotation.a.encode(buf, new PositionMoveRotation(new Vec3(x, y, z), Vec3.c, yaw, pitch));
        Relative.m.encode(buf, Set.of());
        buf.writeBoolean(onGround);
        return buf;
    }

    /**
     * Always begins with PacketIdTable.metadataPacketId, then the entity id, then the entries
     * written by writeMetadata. No registries are attached beyond RegistryAccess.EMPTY.
     */
    FriendlyByteBuf createMetadataBuffer(int id, List items) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new FriendlyByteBuf(Unpooled.buffer(30)), RegistryAccess.EMPTY);
        buf.writeVarInt(PacketIdTable.metadataPacketId);
        buf.writeVarInt(id);
        this.writeMetadata(items, buf);
        return buf;
    }

    /**
     * Each dirty flag sends its own buffer, so one call can send two. A rotation change moves
     * entityId to the to point with the given yaw. A position change moves the entity keyed by
     * ticksAlive to the from point with zero angles. Pitch is always 0 and onGround always false.
     */
    protected void sendTeleport(PlayerViewer viewer, float yaw, PositionSnapshot from, PositionSnapshot to) {
        if (this.rotationDirty) {
            FriendlyByteBuf buf = this.createTeleportBuffer(true, this.entityId, to.x, to.y, to.z, yaw, 0f, false);
            this.sendBuffer(viewer.player, buf);
        }
        if (this.positionDirty) {
            FriendlyByteBuf buf = this.createTeleportBuffer(true, this.ticksAlive, from.x, from.y, from.z, 0f, 0f, false);
            this.sendBuffer(viewer.player, buf);
        }
    }

    @Override
    public void sendGlowUpdate(List viewers) {
        // With no viewers, the flag byte is left unchanged, so a later call still works from the
        // old value.
        if (viewers.isEmpty()) return;
        if (this.glowing) {
            // Only bit 6 (0x40) is touched and the other flag bits are kept. For example, 0b100
            // becomes 0b1000100 when glowing and 0b100 when not.
            this.flagsItem.setValue((byte) ((Byte) this.flagsItem.getValue() | 0x40));
        } else {
            // Clears only 0x40, so 0b1000100 goes back to 0b100.
            this.flagsItem.setValue((byte) ((Byte) this.flagsItem.getValue() & ~0x40));
        }
        this.sendMetadataTo(viewers, this.flagItems);
    }

    /**
     * A separate buffer is built for each viewer. Only viewers that are both visible and fully
     * visible receive it.
     */
    private void sendMetadataTo(List viewers, List items) {
        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (viewer.isVisible() && viewer.isFullyVisible()) {
                this.sendBuffer(viewer.player, this.createMetadataBuffer(this.entityId, items));
            }
        }
    }

    @Override
    public void sendInitialState(Player player) {
        // The base max health is set to 1 before the syncable attributes read through fa() are
        // sent to this single player.
        this.displayStand.g(Attributes.MAX_HEALTH).setBaseValue(1d);
        this.sendPacket(player, new ClientboundUpdateAttributesPacket(this.entityId, this.displayStand.fa().getSyncableAttributes()));
    }

    /**
     * Every Packet in this class goes through PacketManager.getService().hideItemFrom, both here
     * and in sendPacket.
     */
    public void sendPacketTo(PlayerViewer viewer, Packet packet) {
        PacketManager.getService().hideItemFrom(viewer.player, packet);
    }

    public void sendPacket(Player player, Packet packet) {
        PacketManager.getService().hideItemFrom(player, packet);
    }

    /**
     * Raw buffers go through PacketManager.showItemTo instead of the packet path.
     */
    public void sendBuffer(Player player, FriendlyByteBuf buf) {
        PacketManager.showItemTo(player, buf);
    }

    /**
     * Each entry is written as its accessor id, serializer and current value. The 255 byte closes
     * the entity metadata list, so a reader stops there.
     */
    public void writeMetadata(List items, RegistryFriendlyByteBuf buf) {
        for (Object item : items) {
            SynchedEntityData.DataItem dataItem = (SynchedEntityData.DataItem) item;
            new SynchedEntityData.DataValue(dataItem.getAccessor().id(), dataItem.getAccessor().serializer(), dataItem.getValue()).write(buf);
        }

        buf.writeByte(255);
    }

    /**
     * Records the packet's class name and, for a bundle, each sub-packet's name too. A five-packet
     * bundle from createBundlePacket records six names.
     */
    private void logPacket(Packet packet) {
        PacketRateMonitor.recordPacket(packet.getClass().getName());
        if (packet instanceof ClientboundBundlePacket bundle) {
            for (Packet subPacket : bundle.subPackets()) {
                PacketRateMonitor.recordPacket(subPacket.getClass().getName());
            }
        }
    }

    /**
     * Records a caller trace from PathUtils.callerTrace(3, 5) rather than anything read from the
     * buffer.
     */
    private void logBuffer(FriendlyByteBuf buf) {
        PacketRateMonitor.recordPacket(PathUtils.callerTrace(3, 5));
    }

    /**
     * The object is cast straight to Packet, so any other type throws ClassCastException.
     */
    @Override
    public void sendMessage(Player player, Object o) {
        this.sendPacket(player, (Packet) o);
    }


}
