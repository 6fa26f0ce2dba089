/*
 * Shows a client-only armor stand riding an invisible, zero-radius area effect cloud, sent to
 * players purely as packets and never added to the world. The constructor sets up both server-side
 * entity objects and keeps one synced pose entry and one flags entry from the stand. Later
 * rotation, glow and position changes go into those entries or into dirty flags, and are pushed to
 * viewers as hand-built buffers. A new viewer gets a five-packet spawn bundle, while the displayed
 * item travels as an equipment packet cached per custom model data value. Within this class,
 * stateDirty, positionDirty and rotationDirty are cleared only by sendTeleport, sendPose and
 * showToViewers.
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
import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R3.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_21_R3.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class FakeArmorStand2 extends ClientEntity {
    /**
     * Found by its type, the array of DataItem, rather than by field name. When no such field
     * exists the static block below throws, so loading the class fails and no instance can be
     * created.
     */
    static Field dataItemsField = ReflectionUtil.findFieldByType(SynchedEntityData.class, SynchedEntityData.DataItem[].class);
    private final ArmorStand stand;
    private final AreaEffectCloud effectCloud;
    private final ClientboundRemoveEntitiesPacket removePacket;

    static {
        if (dataItemsField == null){
            throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
        }
    }

    ClientboundBundlePacket bundlePacket;

    /**
     * Single-element lists wrapping poseItem and flagsItem, so writeMetadata serialises exactly
     * that one entry per metadata buffer.
     */
    private final List poseItems;
    private final List flagItems;
    /**
     * Live entries of the stand's synced data: setting their values changes what the next metadata
     * buffer or spawn bundle carries.
     */
    private final SynchedEntityData.DataItem poseItem;
    private final SynchedEntityData.DataItem flagsItem;
    /**
     * Slot the display item is equipped in; it also decides which pose entry the constructor
     * captures.
     */
    private final EquipmentSlot slot;


    /**
     * The gravity argument only reaches the superclass; the stand itself always gets
     * setNoGravity(true). entityId comes from stand.ar() and headPos from the stand's starting
     * position.
     */
    public FakeArmorStand2(Location loc, org.bukkit.inventory.EquipmentSlot slotArg, boolean gravity, boolean small, boolean visible) {
        super(loc, gravity);

        ServerLevel world = ((CraftWorld) loc.getWorld()).getHandle();

        // Create ArmorStand
        this.stand = new ArmorStand(world, loc.getX(), loc.getY(), loc.getZ());
        this.headPos = new PositionSnapshot(stand.dt().x, stand.dt().y, stand.dt().z);
        this.entityId = stand.ar();
        this.stand.setNoGravity(true);
        this.stand.setCustomNameVisible(false);
        this.stand.setInvisible(true);
        this.stand.setNoBasePlate(true);
        // Marker mode is on when small is true or visible is false; for example small=false with
        // visible=true leaves it off.
        this.stand.setMarker(small || !visible);
        this.stand.setHealth(0);
        this.stand.w(0);

        // Create AreaEffectCloud
        this.effectCloud = new AreaEffectCloud(world, loc.getX(), loc.getY(), loc.getZ());
        this.ticksAlive = effectCloud.ar();
        this.rootPos = new PositionSnapshot(effectCloud.dt().x, effectCloud.dt().y, effectCloud.dt().z);

        // The cloud is made as inert as the setters allow: duration -1, minimum wait time, zero
        // radius and a fully transparent ARGB colour. The other potion fields are carried over
        // from effectCloud.k.
        this.effectCloud.af = Integer.MIN_VALUE;
        this.effectCloud.setDuration(-1);
        this.effectCloud.setWaitTime(Integer.MIN_VALUE);
        this.effectCloud.setRadius(0);
        this.effectCloud.setPotionContents(new PotionContents(effectCloud.k.potion(), Optional.of(new Color(0, 0, 0, 0).getRGB()), effectCloud.k.customEffects(), effectCloud.k.g()));
        this.effectCloud.setInvisible(true);
        // Three quarters of the height from the cloud's dimensions; for example a height of 0.5
        // gives 0.375.
        this.headOffset = effectCloud.aq().getDimensions().height() * 0.75;
        this.smoothedHeadPos = rootPos.copy();
        this.smoothedBodyPos = headPos.copy();
        this.smoothedHeadRot = rootPos.copy();
        this.smoothedBodyRot = headPos.copy();
        // Built once and reused by removeViewer; it removes the stand and the cloud together in
        // one packet.
        this.removePacket = new ClientboundRemoveEntitiesPacket(new int[]{stand.ar(), effectCloud.ar()});

        // Converts the Bukkit slot to the server's slot through its name.
        this.slot = EquipmentSlot.byName(PlayerUtils2.slotName(slotArg));
        // Both branches pick the left-leg pose entry for MAINHAND and the body pose entry for any
        // other slot. The flags entry comes from the EntityDataAccessor at index 0 of Entity's
        // fields of that type. Off Paper, the private array is indexed by accessor id instead of
        // calling getItem.
        if (ReflectionUtil.isPaperServer()) {
            poseItem = stand.au().getItem(slot == EquipmentSlot.MAINHAND ? ArmorStand.DATA_LEFT_LEG_POSE : ArmorStand.DATA_BODY_POSE);
            flagsItem = stand.au().getItem((EntityDataAccessor) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0));
        }
        else {
            // Read the data items array directly when getItem is not available
            try {
                SynchedEntityData.DataItem[] dataItems = (SynchedEntityData.DataItem[]) dataItemsField.get(stand.au());
                poseItem = dataItems[slot == EquipmentSlot.MAINHAND ? ArmorStand.DATA_LEFT_LEG_POSE.id() : ArmorStand.DATA_BODY_POSE.id()];
                flagsItem = dataItems[((EntityDataAccessor) ReflectionUtil.getFieldValueByType(Entity.class, EntityDataAccessor.class, 0)).id()];
            } catch (IllegalAccessException e){
                throw new RuntimeException(e);
            }
        }
        poseItems = Lists.newArrayList(poseItem);
        flagItems = Lists.newArrayList(flagsItem);
    }

    @Override
    public void applyRotation(float headX, float headY, float headZ) {
        // Stores the rotation only when at least one axis is not near its current value according
        // to isNearAngle. It sets stateDirty so the next sendTeleport pushes the value; nothing is
        // sent here.
        Rotations currentRot = (Rotations) poseItem.getValue();
        if (isNearAngle(currentRot.getX(), headX) &&
                isNearAngle(currentRot.getY(), headY) &&
                isNearAngle(currentRot.getZ(), headZ)) return;

        poseItem.setValue(new Rotations(headX, headY, headZ));
        stateDirty = true;
    }

    @Override
    public boolean updateYaw(float yaw) {
        // The yaw is copied onto the stand only when the superclass accepts it. buildBundlePacket
        // later spawns the stand with yBodyRotO as its yaw.
        if (!super.updateYaw(yaw)) return false;
        stand.yBodyRotO = yaw;
        stand.setYHeadRot(yaw);
        return true;
    }

    /**
     * The position comes from the snapshot, not from the entity, and the last argument is
     * yawOverride. Apart from the literal 0, the remaining values are read from the entity's own
     * accessors.
     */
    private static ClientboundAddEntityPacket createAddEntityPacket(Entity entity, PositionSnapshot posSnapshot, double yawOverride) {
        return   new ClientboundAddEntityPacket(
                entity.ar(),
                entity.cG(),
                posSnapshot.x,
                posSnapshot.y,
                posSnapshot.z,
                entity.dN(),
                    entity.dL(),
                    entity.aq(),
                0,
                entity.dy(),
                yawOverride);
    }

    private ClientboundBundlePacket buildBundlePacket() {
        // Set the appropriate armor stand pose based on the equipment slot
        if (slot == EquipmentSlot.MAINHAND) {
            stand.setRightArmPose((Rotations) poseItem.getValue());
        } else {
            stand.setHeadPose((Rotations) poseItem.getValue());
        }

        ClientboundAddEntityPacket armorStandAddPacket = createAddEntityPacket(stand, headPos, stand.yBodyRotO);
        ClientboundSetEntityDataPacket armorStandDataPacket = new ClientboundSetEntityDataPacket(stand.ar(), stand.au().getNonDefaultValues());
        ClientboundAddEntityPacket areaEffectCloudAddPacket = createAddEntityPacket(effectCloud, rootPos, 0.0D);
        ClientboundSetEntityDataPacket areaEffectCloudDataPacket = new ClientboundSetEntityDataPacket(effectCloud.ar(), effectCloud.au().getNonDefaultValues());
        // Must come before the passengers packet on the next line, which is built from the cloud
        // at construction.
        effectCloud.q = ImmutableList.of(stand);
        ClientboundSetPassengersPacket areaEffectCloudPassengerPacket = new ClientboundSetPassengersPacket(effectCloud);

        // Order matters: each entity is added before its data packet, and the passenger link comes
        // last, once both entities exist on the client.
        return new ClientboundBundlePacket(List.of(armorStandAddPacket, armorStandDataPacket, areaEffectCloudAddPacket, areaEffectCloudDataPacket, areaEffectCloudPassengerPacket));
    }

    @Override
    public void sendUpdate(List viewers) {
        // One bundle is built per call and shared by every visible viewer.
        ClientboundBundlePacket bundle = buildBundlePacket();
        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (viewer.isVisible()) sendPacket(viewer, bundle);
        }
    }

    @Override
    public void addViewer(PlayerViewer viewer) {
        // A freshly built bundle is sent without any visibility check.
        sendPacket(viewer, buildBundlePacket());
    }

    @Override
    public void removeViewer(PlayerViewer viewer) {
        sendPacketToPlayer(viewer.player, removePacket);
    }

    @Override
    public void sendDestroyPackets(List viewers, int customModelData) {
        // Uses the plain equipment packet cached in spawnedCache; viewers marked always shown are
        // skipped.
        ClientboundSetEquipmentPacket packet = equipmentPacket(customModelData);

        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (viewer.isAlwaysShown()) continue;
            sendPacketToPlayer(viewer.player, packet);
        }
    }

    @Override
    public void sendDestroyTo(PlayerViewer viewer, int customModelData) {
        // The packet is fetched, and cached on first use, even when the viewer is always shown and
        // nothing gets sent.
        ClientboundSetEquipmentPacket packet = equipmentPacket(customModelData);
        if (viewer.isAlwaysShown()) return;
        sendPacketToPlayer(viewer.player, packet);
    }

    @Override
    public void sendSpawnPackets(List viewers, int customModelData) {
        // Uses the ominous-tinted packet cached in metadataCache; always-shown viewers are
        // skipped.
        ClientboundSetEquipmentPacket packet = ominousEquipmentPacket(customModelData);

        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (viewer.isAlwaysShown()) continue;
            sendPacketToPlayer(viewer.player, packet);
        }
    }

    @Override
    public void sendEquipment(@Nullable Player player, List viewers, ItemStack armorStandItem) {

        // asNMSCopy returns a copy, so the d calls below with each component type touch only the
        // stack being sent, never armorStandItem.
        net.minecraft.world.item.ItemStack craftStack = CraftItemStack.asNMSCopy(armorStandItem);

        craftStack.d(DataComponents.ITEM_NAME);
        craftStack.d(DataComponents.CUSTOM_NAME);
        craftStack.d(DataComponents.RARITY);
        craftStack.d(DataComponents.CUSTOM_MODEL_DATA);
        craftStack.d(DataComponents.ag);
        craftStack.d(DataComponents.CUSTOM_DATA);


        List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> equipmentList = new ArrayList<>();
        equipmentList.add(new Pair<>(slot, craftStack));

        // The item goes into this object's slot on the stand, and only visible viewers receive it.
        ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(stand.ar(), equipmentList);

        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (viewer.isVisible()) sendPacketToPlayer(viewer.player, packet);
        }
    }

    private net.minecraft.world.item.ItemStack createEquipmentStack(int customModelData, boolean ominous) {
        if (customModelData == -1) return CraftItemStack.asNMSCopy(new ItemStack(Material.AIR));

         net.minecraft.world.item.ItemStack normalStack;
        if (this.armorStand && this.playerSkin != null) {
            normalStack = CraftItemStack.asNMSCopy(ClientEntity.createPlayerHead(this.playerSkin));
        } else {
            normalStack = new net.minecraft.world.item.ItemStack(Items.PHANTOM_SPAWN_EGG, 1);

            if (ominous) {
                normalStack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(0xFF7E7E), PotionContents.EMPTY.customEffects(), PotionContents.EMPTY.g()));
            } else {
                normalStack.set(DataComponents.POTION_CONTENTS, new PotionContents(PotionContents.EMPTY.potion(), Optional.of(this.color), PotionContents.EMPTY.customEffects(), PotionContents.EMPTY.g()));
            }

            if(this.enchanted) normalStack.enchant(CraftEnchantment.bukkitToMinecraftHolder(Enchantment.SHARPNESS), 1);
        }

        // The number becomes the single float, so 10001 becomes 10001.0; ints above 16,777,216 in
        // magnitude may round to a nearby float.
        normalStack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
                List.of((float) customModelData),
                List.of(),
                List.of(),
                List.of()
        ));

       return normalStack;
    }

    private ClientboundSetEquipmentPacket ominousEquipmentPacket(int customModelData) {
        // Keyed by customModelData: the first call for a value builds and stores the packet, and
        // later calls return that same object. Changes to enchanted or playerSkin therefore never
        // reach a value that is already cached.
        ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket) metadataCache.get(customModelData);
        if (packet != null) return packet;

        net.minecraft.world.item.ItemStack stack = createEquipmentStack(customModelData, true);
        List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> equipmentList = new ArrayList<>();
        equipmentList.add(new Pair<>(slot, stack));
        packet = new ClientboundSetEquipmentPacket(stand.ar(), equipmentList);

        metadataCache.put(customModelData, packet);
        return packet;
    }

    private ClientboundSetEquipmentPacket equipmentPacket(int customModelData) {
        // Same caching as ominousEquipmentPacket but in spawnedCache, so the plain and ominous
        // packets for one value stay apart. color, enchanted and playerSkin are fixed into the
        // packet on first use.
        ClientboundSetEquipmentPacket packet = (ClientboundSetEquipmentPacket) spawnedCache.get(customModelData);
        if (packet != null) return packet;

        net.minecraft.world.item.ItemStack stack = createEquipmentStack(customModelData, false);
        List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> equipmentList = new ArrayList<>();
        equipmentList.add(new Pair<>(slot, stack));
        packet = new ClientboundSetEquipmentPacket(stand.ar(), equipmentList);

        spawnedCache.put(customModelData, packet);
        return packet;
    }

    @Override
    public void sendTeleport(List viewers) {
        // Returns early only when not hidden and either there are no viewers or no stored rotation
        // is pending; while hidden it always sends. It sends the pose entry as metadata, not a
        // position, then clears stateDirty.
        if (!this.hidden && (viewers.isEmpty() || !this.stateDirty)) return;

        sendMetadataTo(viewers, this.poseItems);
        this.stateDirty = false;
    }

    @Override
    public void sendPose(boolean smoothMovement, @Nullable LivingEntity entity, List viewers) {
        // Skips only when not hidden, there are no viewers and neither flag is dirty. With
        // smoothMovement it hands off to showToViewers, which clears positionDirty but leaves
        // rotationDirty set.
        if (!this.hidden && viewers.isEmpty() && !this.positionDirty && !this.rotationDirty) return;
        if (smoothMovement) {
            showToViewers(viewers);
            return;
        }
        bundlePacket = null;
        // Only viewers that are both visible and partly visible get updates, built from the exact
        // rootPos and headPos snapshots.
        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (!viewer.isVisible()) continue;
            if (viewer.isPartlyVisible()) {
                sendPositionUpdates(viewer, this.location.getYaw(), this.rootPos, this.headPos);
            }
        }
        // Cleared even when no viewer qualified, so these changes are not resent on the next call.
        this.positionDirty = false;
        this.rotationDirty = false;
    }

    public void showToViewers(List viewers) {
        // smoothMovement runs before the smoothed snapshots are read below.
        smoothMovement();
        bundlePacket = null;
        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (viewer.isVisible() && viewer.isPartlyVisible()) {
                // smoothedHeadPos, seeded from rootPos, fills the root argument, and
                // smoothedBodyPos, seeded from headPos, fills the head argument.
                sendPositionUpdates(viewer, this.location.getYaw(), this.smoothedHeadPos, this.smoothedBodyPos);
            }
        }
        this.positionDirty = false;
    }

    /**
     * Writes in order: the optional spawnPacketId, the entity id, the position with Vec3.c and
     * yaw/pitch through PositionMoveRotation's codec, an empty Relative set, then the relative
     * flag. The 30-byte starting capacity grows as needed.
     */
    FriendlyByteBuf createTeleportBuf(boolean hasMovePacketID, int entityId, double posX, double posY, double posZ, float yaw, float pitch, boolean relative) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer(30));
        if (hasMovePacketID) buf.writeVarInt(PacketIdTable.spawnPacketId);
        buf.writeVarInt(entityId);
        PositionMoveRotation.a.encode(buf, new PositionMoveRotation(new Vec3(posX, posY, posZ), Vec3.c, yaw, pitch));
        Relative.m.encode(buf, Set.of());
        buf.writeBoolean(relative);
        return buf;
    }

    /**
     * Writes metadataPacketId, then the int passed as customModelData (callers here pass
     * entityId), then the entries and the end marker. RegistryAccess.EMPTY backs the
     * registry-aware buffer.
     */
    FriendlyByteBuf createMetadataBuf(int customModelData, List poseItems) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new FriendlyByteBuf(Unpooled.buffer(30)), RegistryAccess.EMPTY);
        buf.writeVarInt(PacketIdTable.metadataPacketId);
        buf.writeVarInt(customModelData);
        writeMetadata(poseItems, buf);
        return buf;
    }

    /**
     * Sends a head teleport for entityId carrying yaw only when rotationDirty is set. Sends a root
     * teleport for the ticksAlive id with zero yaw only when positionDirty is set. Neither flag is
     * cleared here.
     */
    protected void sendPositionUpdates(PlayerViewer viewer, float yaw, PositionSnapshot root, PositionSnapshot head) {
        if (this.rotationDirty) {
            FriendlyByteBuf headBuf = createTeleportBuf(true, entityId, head.x, head.y, head.z, yaw, 0.0f, false);
            sendBufToPlayer(viewer.player, headBuf);
        }

        if (this.positionDirty) {
            FriendlyByteBuf rootBuf = createTeleportBuf(true, this.ticksAlive, root.x, root.y, root.z, 0.0f, 0.0f, false);
            sendBufToPlayer(viewer.player, rootBuf);
        }
    }

    @Override
    public void sendGlowUpdate(List viewers) {
        if (viewers.isEmpty()) return;
        // Bit 0x40 of the flags byte is the glow flag, and masking with 0xBF clears only that bit.
        if (this.glowing) flagsItem.setValue((byte) ((byte) flagsItem.getValue() | 0x40));
        else flagsItem.setValue((byte) ((byte) flagsItem.getValue() & 0xBF));
        // For example, flags 0x01 become 0x41 when glowing, and 0x41 returns to 0x01 when not. An
        // empty viewer list returns before the entry is touched.
        sendMetadataTo(viewers, this.flagItems);
    }

    /**
     * A new buffer is built for each viewer that is both visible and fully visible; being partly
     * visible alone is not enough.
     */
    private void sendMetadataTo(List viewers, List poseItems) {
        for (int i = 0; i < viewers.size(); i++) {
            PlayerViewer viewer = (PlayerViewer) viewers.get(i);
            if (viewer.isVisible() && viewer.isFullyVisible()) {
                sendBufToPlayer(viewer.player, createMetadataBuf(this.entityId, poseItems));
            }
        }
    }

    @Override
    public void sendInitialState(Player player) {
        // The base value is set on what g returns for MAX_HEALTH before the syncable attributes
        // from eY() are read into the packet.
        stand.g(Attributes.MAX_HEALTH).setBaseValue(1.0);
        sendPacketToPlayer(player, new ClientboundUpdateAttributesPacket(entityId, stand.eY().getSyncableAttributes()));
    }

    /**
     * Both packet senders hand the packet to the service's hideItemFrom; this one takes the
     * viewer's player.
     */
    public void sendPacket(PlayerViewer viewer, Packet packet) {
        PacketManager.getService().hideItemFrom(viewer.player, packet);
    }

    public void sendPacketToPlayer(Player player, Packet packet) {
        PacketManager.getService().hideItemFrom(player, packet);
    }

    /**
     * Raw buffers go through PacketManager.showItemTo instead of the service.
     */
    public void sendBufToPlayer(Player player, FriendlyByteBuf buf) {
        PacketManager.showItemTo(player, buf);
    }

    public void writeMetadata(List pose, RegistryFriendlyByteBuf buf) {
        for(SynchedEntityData.DataItem dataitem : (List<SynchedEntityData.DataItem>) pose) {
                // Each entry's current value is wrapped with its accessor's id and serializer and
                // written in list order.
                SynchedEntityData.DataValue synchedentitydata$datavalue = new SynchedEntityData.DataValue(dataitem.getAccessor().id(), dataitem.getAccessor().serializer(), dataitem.getValue());
                synchedentitydata$datavalue.write(buf);
        }
        // End-of-metadata marker
        buf.writeByte(255);
    }

    private void logPacket(Packet packet){
        // Counts the packet's class name, and for a bundle also each sub-packet's class name.
        PacketRateMonitor.recordPacket(packet.getClass().getName());
        if(packet instanceof ClientboundBundlePacket bundlePacket){
            for (Packet subPacket : bundlePacket.subPackets()) {
                PacketRateMonitor.recordPacket(subPacket.getClass().getName());
            }
        }
    }

    private void logBuffer(FriendlyByteBuf buffer){
        // Records the label from PathUtils.callerTrace(3, 5) with PacketRateMonitor.
        PacketRateMonitor.recordPacket(PathUtils.callerTrace(3, 5));
    }

    @Override
    public void sendMessage(Player player, Object message) {
        // message must be a Packet; anything else fails the cast with ClassCastException.
        sendPacketToPlayer(player, (Packet) message);
    }
}
