/*
 * Sends raw and encoded packets, sound packets and entity display packets to players through their
 * Netty pipelines, and implements the ItemDisplayHandler interface on top of them. Each player's
 * pipeline or encoder context is looked up by reflection on the first send and cached in
 * playerEntityMap or playerDisplayMap, which clearPlayer resets. Raw buffers can be held back in
 * DelayedPacketQueue when ItemsAdderSettings.expertDelayPackets is set, and clearPlayer drains
 * that queue for every pipeline context. Sound and entity methods build vanilla packets and send
 * them straight to nearby or same-world players.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers.PlayerDigType;
import com.mojang.datafixers.util.Pair;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.numbers.BlankFormat;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundTransferPacket;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;

public class PacketSoundHandler implements ItemDisplayHandler {

    // True when the entity holds a tracked-entity reference (Moonrise entity tracker)
    private static final boolean moonriseTrackingAvailable = ReflectionUtil.findFieldByType(Entity.class, ChunkMap.TrackedEntity.class) != null;
    /**
     * Found by field type, not name, so it keeps working when the field name differs; sendBuffer,
     * clearPlayer and sendPacket all read the Connection through it.
     */
    static Field connectionField = ReflectionUtil.findFieldByType(ServerCommonPacketListenerImpl.class, Connection.class);
    /**
     * May be null when no Holder-typed field exists in ClientboundSoundPacket; detachEntity then
     * does nothing.
     */
    private static final Field soundHolderField = ReflectionUtil.findFieldByType(ClientboundSoundPacket.class, Holder.class);

    /**
     * Writes a pre-encoded buffer from the "encoder" context, so Netty passes it only to outbound
     * handlers before the encoder and the bytes are not encoded again.
     */
    public void sendBuffer(Player player, FriendlyByteBuf buf) {
        ServerGamePacketListenerImpl connection = ((CraftPlayer)player).getHandle().f;
        if (!connection.isDisconnected()) {
            ChannelHandlerContext channelHandler = playerEntityMap.get(player);
            // If the reflective read fails, nothing is cached and the next call tries again; that
            // call's buffer is dropped.
            if (channelHandler == null) {
                try {
                    channelHandler = ((Connection) connectionField.get(connection)).channel.pipeline().context("encoder");
                    playerEntityMap.put(player, channelHandler);
                }
                catch (IllegalAccessException e) {
                    PluginLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
                }
            }
            if (channelHandler != null) {
                // With delayed packets on, the buffer is queued per context instead of being
                // flushed now; clearPlayer discards those queues.
                if (ItemsAdderSettings.expertDelayPackets) {
                    DelayedPacketQueue.enqueue(channelHandler, buf);
                }
                else {
                    channelHandler.writeAndFlush(buf);
                }
            }
        }
    }

    @Override
    public void clearPlayer(Player player) {
        // The interface's own cleanup runs first, then every context in the pipeline has its
        // delayed queue cleared, so no queued buffer outlives the player's session.
        ItemDisplayHandler.super.clearPlayer(player);
        ServerGamePacketListenerImpl connection = ((CraftPlayer)player).getHandle().f;
        if (!connection.isDisconnected()) {
            try {
                Connection channelConnection = (Connection) connectionField.get(connection);
                for (String name: channelConnection.channel.pipeline().names()) {
                    DelayedPacketQueue.clear(channelConnection.channel.pipeline().context(name));
                }
            }
            catch (IllegalAccessException e) {
                PluginLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
            }
        }
    }

    /**
     * Unlike sendBuffer, this writes at the pipeline itself, so the packet passes through every
     * outbound handler, including the encoder.
     */
    public void sendPacket(Player player, Packet packet) {
        ServerGamePacketListenerImpl connection = ((CraftPlayer)player).getHandle().f;
        if (!connection.isDisconnected()) {
            ChannelPipeline channelHandler = null;
            // A failed reflective read leaves the map without the player, so the lookup is retried
            // on the next packet.
            if (!playerDisplayMap.containsKey(player)) {
                try {
                    channelHandler = ((Connection) connectionField.get(connection)).channel.pipeline();
                    playerDisplayMap.put(player, channelHandler);
                }
                catch (IllegalAccessException e) {
                    PluginLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
                }
            }
            else {
                channelHandler = playerDisplayMap.get(player);
            }
            if (channelHandler != null) {
                channelHandler.writeAndFlush(packet);
            }
        }
    }

    public Packet createRemovePacket(int entityId) {
        return new ClientboundRemoveEntitiesPacket(new int[]{entityId});
    }

    /**
     * Uses the Moonrise tracker when the field was found at class load and the entity has a
     * tracked entity; otherwise falls back to the chunk map broadcast.
     */
    public void broadcastPacket(Entity entity, Packet packet) {
        if (moonriseTrackingAvailable && entity.moonrise$getTrackedEntity() != null) {
            entity.moonrise$getTrackedEntity().broadcastAndSend(packet);
        } else {
            ((ServerChunkCache) entity.dV().S()).chunkMap.broadcast(entity, packet);
            // In the fallback path a ServerPlayer entity also gets the packet itself, if still
            // connected.
            if (entity instanceof ServerPlayer serverPlayer) {
                if (!serverPlayer.f.isDisconnected()) {
                    serverPlayer.f.send(packet);
                }
            }
        }
    }

    /**
     * Replaces the sound holder inside a ClientboundSoundPacket with a direct holder around sound,
     * which is expected to be the SoundEvent from createSoundEvent; getEntityId reads the same
     * holder back.
     */
    @Override
    public void detachEntity(Object packet, Object sound) {
        if (soundHolderField == null) {
            return;
        }
        ReflectionUtil.writeField(soundHolderField, packet, Holder.direct(sound));
    }

    @Override
    public Object createSoundEvent(String name) {
        // ResourceLocation.parse throws on ids with characters it rejects, so callers must pass a
        // valid namespaced id.
        return SoundEvent.createVariableRangeEvent(ResourceLocation.parse(name));
    }

    @Override
    public String getEntityId(Object packet) {
        // Returns the sound's namespaced location as a string; the packet must be a
        // ClientboundSoundPacket whose holder holds a SoundEvent, or the casts throw.
        return ((SoundEvent) ((ClientboundSoundPacket) packet).getSound().value()).getLocation().toString();
    }

    @Override
    public PlayerDigType readDigType(PacketContainer packet) {
        final ServerboundPlayerActionPacket action = (ServerboundPlayerActionPacket) packet.getHandle();
        // Every vanilla action has its own case; only SWAP_ITEM_WITH_OFFHAND is renamed, to
        // SWAP_HELD_ITEMS.
        return switch (action.getAction()) {
            case START_DESTROY_BLOCK -> PlayerDigType.START_DESTROY_BLOCK;
            case ABORT_DESTROY_BLOCK -> PlayerDigType.ABORT_DESTROY_BLOCK;
            case STOP_DESTROY_BLOCK -> PlayerDigType.STOP_DESTROY_BLOCK;
            case DROP_ALL_ITEMS -> PlayerDigType.DROP_ALL_ITEMS;
            case DROP_ITEM -> PlayerDigType.DROP_ITEM;
            case RELEASE_USE_ITEM -> PlayerDigType.RELEASE_USE_ITEM;
            case SWAP_ITEM_WITH_OFFHAND -> PlayerDigType.SWAP_HELD_ITEMS;
        };
    }

    @Override
    public PlayerInputData readEntityUseAction(PacketContainer packet) {
        final ServerboundPlayerInputPacket action = (ServerboundPlayerInputPacket) packet.getHandle();
        // Copies the seven values a() to g() of the object from b(), in that order, into
        // PlayerInputData.
        return new PlayerInputData(action.b().a(), action.b().b(), action.b().c(), action.b().d(), action.b().e(), action.b().f(), action.b().g());
    }

    @Override
    public void playSound(String id, float volume, float pitch, SoundCategory category, Location loc) {
        // Reach is the world view distance in chunks times 16 blocks; with view distance 10 that
        // is 160 blocks, compared squared (25600) against distanceToSqr with a strict less-than.
        int radius = loc.getWorld().getViewDistance() * 16;
        long seed = ((CraftWorld) loc.getWorld()).getHandle().A.nextLong();
        Holder<SoundEvent> sound = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(id)));
        // SoundSource.valueOf needs the Bukkit category name to equal a vanilla constant name,
        // otherwise it throws IllegalArgumentException.
        ClientboundSoundPacket packet = new ClientboundSoundPacket(sound, SoundSource.valueOf(category.name()), loc.getX(), loc.getY(), loc.getZ(), volume, pitch, seed);
        // One packet object is built once and sent to each ServerPlayer from z() within range.
        for (ServerPlayer player : ((CraftWorld) loc.getWorld()).getHandle().z()) {
            if (player.distanceToSqr(loc.getX(), loc.getY(), loc.getZ()) < radius * radius) {
                player.f.send(packet);
            }
        }
    }

    @Override
    public void stopSound(String id, SoundCategory category, Location loc) {
        // Same squared-radius check as playSound; the stop packet names the sound and category
        // only, not a position.
        int radius = loc.getWorld().getViewDistance() * 16;
        ClientboundStopSoundPacket packet = new ClientboundStopSoundPacket(ResourceLocation.parse(id), SoundSource.valueOf(category.name()));
        for (ServerPlayer player : ((CraftWorld) loc.getWorld()).getHandle().z()) {
            if (player.distanceToSqr(loc.getX(), loc.getY(), loc.getZ()) < radius * radius) {
                player.f.send(packet);
            }
        }
    }

    @Override
    public void stopAndPlaySound(String id, float volume, float pitch, SoundCategory category, Location loc) {
        int radius = loc.getWorld().getViewDistance() * 16;
        long seed = ((CraftWorld) loc.getWorld()).getHandle().A.nextLong();
        Holder<SoundEvent> sound = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(id)));
        ClientboundStopSoundPacket stopPacket = new ClientboundStopSoundPacket(ResourceLocation.parse(id), SoundSource.valueOf(category.name()));
        ClientboundSoundPacket soundPacket = new ClientboundSoundPacket(sound, SoundSource.valueOf(category.name()), loc.getX(), loc.getY(), loc.getZ(), volume, pitch, seed);
        for (ServerPlayer player : ((CraftWorld) loc.getWorld()).getHandle().z()) {
            if (player.distanceToSqr(loc.getX(), loc.getY(), loc.getZ()) < radius * radius) {
                // Stop goes before play for each player so the new sound is not cut off by its own
                // stop packet.
                player.f.send(stopPacket);
                player.f.send(soundPacket);
            }
        }
    }

    @Override
    public void sendPacket(PacketContainer packet) {
        // Writes a list pairing all six equipment slots with the static ItemStack.j into the
        // packet's modifier at index 1, replacing whatever equipment it carried.
        List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> equipment = new ArrayList<>();
        equipment.add(new Pair<>(net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.item.ItemStack.j));
        equipment.add(new Pair<>(net.minecraft.world.entity.EquipmentSlot.CHEST, net.minecraft.world.item.ItemStack.j));
        equipment.add(new Pair<>(net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.item.ItemStack.j));
        equipment.add(new Pair<>(net.minecraft.world.entity.EquipmentSlot.FEET, net.minecraft.world.item.ItemStack.j));
        equipment.add(new Pair<>(net.minecraft.world.entity.EquipmentSlot.MAINHAND, net.minecraft.world.item.ItemStack.j));
        equipment.add(new Pair<>(net.minecraft.world.entity.EquipmentSlot.OFFHAND, net.minecraft.world.item.ItemStack.j));
        packet.getModifier().write(1, equipment);
    }

    /**
     * Turns on acceptsTransfers in the dedicated server's properties, which stays set afterwards,
     * then sends the player a transfer packet to the given host and port; the cast fails on a
     * server that is not a DedicatedServer.
     */
    @Override
    public void playAnimation(Player player, String server, int port) {
        ((DedicatedServer) MinecraftServer.getServer()).s.getProperties().acceptsTransfers = true;
        ((CraftPlayer) player).getHandle().f.send(new ClientboundTransferPacket(server, port));
    }

    @Override
    public void sendPacketAsync(PacketContainer packet) {
        // Sets the second Optional field of the packet to BlankFormat.INSTANCE, replacing the
        // previous value.
        packet.getSpecificModifier(Optional.class).write(1, Optional.of(BlankFormat.INSTANCE));
    }

    @Override
    public ItemDisplay spawnItemDisplay(Location location, Consumer consumer) {
        // Creates the entity object with type MINECART against the world handle; the consumer gets
        // the Bukkit view before it is returned.
        Display.ItemDisplay display = new Display.ItemDisplay(EntityType.MINECART, ((CraftWorld) location.getWorld()).getHandle());
        consumer.accept((ItemDisplay) display.getBukkitEntity());
        return (ItemDisplay) display.getBukkitEntity();
    }

    @Override
    public void showEntity(org.bukkit.entity.Entity entity, Player player) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        Location location = entity.getLocation();
        // The add and data packets travel in one bundle, with data second so the client already
        // knows the entity id when its values arrive; the add packet uses type MINECART, zero
        // velocity and data 0.
        ClientboundBundlePacket packet = new ClientboundBundlePacket(List.of(
                new ClientboundAddEntityPacket(nmsEntity.ar(), nmsEntity.cG(), location.getX(), location.getY(), location.getZ(), entity.getLocation().getPitch(), entity.getLocation().getYaw(), EntityType.MINECART, 0, new Vec3(0, 0, 0), 0),
                new ClientboundSetEntityDataPacket(nmsEntity.ar(), nmsEntity.au().packAll()))
        );
        ((CraftPlayer) player).getHandle().f.send(packet);
    }

    @Override
    public void refreshEntity(org.bukkit.entity.Entity entity) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // packAll sends every data value, not only changed ones, to each ServerPlayer in the
        // entity's level.
        ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(nmsEntity.ar(), nmsEntity.au().packAll());
        for (net.minecraft.world.entity.player.Player player : nmsEntity.dV().z()) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.f.send(packet);
            }
        }
    }

    @Override
    public void moveEntity(org.bukkit.entity.Entity entity, Location location) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // Server-side position and angles are set first because the teleport packet below reads
        // them back through entity.getLocation().
        nmsEntity.b(new Vec3(location.getX(), location.getY(), location.getZ()));
        nmsEntity.v(location.getYaw());
        nmsEntity.q(location.getYaw());
        nmsEntity.w(location.getPitch());
        // An empty relative set makes the teleport absolute, and the bundle keeps the position and
        // head-yaw update together for the client.
        ClientboundBundlePacket packet = new ClientboundBundlePacket(List.of(
                new ClientboundTeleportEntityPacket(
                        nmsEntity.ar(),
                        new PositionMoveRotation(new Vec3(entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ()), new Vec3(0, 0, 0), entity.getLocation().getYaw(), entity.getLocation().getPitch()),
                        Set.of(),
                        false
                ),
                new ClientboundRotateHeadPacket(nmsEntity, Mth.g(entity.getLocation().getYaw()))
        ));
        for (net.minecraft.world.entity.player.Player player : nmsEntity.dV().z()) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.f.send(packet);
            }
        }
    }

    @Override
    public void hideEntity(org.bukkit.entity.Entity entity, Player player) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // Only this one player is told to remove the entity; other viewers keep it.
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(new int[]{nmsEntity.ar()});
        ((CraftPlayer) player).getHandle().f.send(packet);
    }

    @Override
    public void attachEntity(Object entity, Object packet) {
        // Sends the packet to the entity's trackers through broadcastPacket.
        broadcastPacket((Entity) entity, (Packet) packet);
    }

    @Override
    public Object findEntityById(int entityId) {
        // Returns a remove packet for the id rather than an entity; hideItemFrom can send it.
        return createRemovePacket(entityId);
    }

    @Override
    public void hideItemFrom(Player player, Object packet) {
        // Goes through the full pipeline, so the packet is encoded.
        sendPacket(player, (Packet) packet);
    }

    @Override
    public void showItemTo(Player player, Object packet) {
        // The object must be a FriendlyByteBuf or the cast throws; it is sent raw, and may be
        // delayed, through sendBuffer.
        sendBuffer(player, (FriendlyByteBuf) packet);
    }
}
