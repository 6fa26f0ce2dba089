/*
 * Bridges the plugin's handler interface to server internals. It writes raw buffers and packet
 * objects into each player's Netty pipeline, sends packets to the players tracking an entity, and
 * builds sound, entity-spawn, metadata, teleport and remove packets for players in a world. It
 * also rewrites fields of ProtocolLib packet containers in place. Three reflective lookups run
 * once at class load and are shared by the methods below, and playerEntityMap and playerDisplayMap
 * cache each player's pipeline context or pipeline after the first successful read. Several
 * interface methods only delegate to the public helpers declared earlier in the class.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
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
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class NmsPacketBridge2 implements ItemDisplayHandler {
    /**
     * True only when Entity declares a field of type ChunkMap.TrackedEntity; broadcastPacket
     * checks it before calling moonrise$getTrackedEntity.
     */
    private static final boolean trackedEntityAvailable = ReflectionUtil.findFieldByType(Entity.class, ChunkMap.TrackedEntity.class) != null;
    /**
     * The Connection-typed field of ServerCommonPacketListenerImpl, found by type rather than
     * name; sendBuffer, clearPlayer and sendPacketToPipeline read it to reach the player's Netty
     * channel.
     */
    static Field connectionField = ReflectionUtil.findFieldByType(ServerCommonPacketListenerImpl.class, Connection.class);
    /**
     * The Holder-typed field of ClientboundSoundPacket; when the lookup finds nothing it stays
     * null and detachEntity does nothing.
     */
    private static final Field holderField = ReflectionUtil.findFieldByType(ClientboundSoundPacket.class, Holder.class);

    /**
     * Writing through the context of the handler named encoder starts the write at the next
     * outbound handler toward the head. An already-encoded buffer therefore is not passed through
     * the encoder again.
     */
    public void sendBuffer(Player player, FriendlyByteBuf packet) {
        ServerGamePacketListenerImpl playerConnection = ((CraftPlayer) player).getHandle().g;
        // Disconnected players get nothing, and no context is cached for them.
        if (!playerConnection.isDisconnected()) {
            ChannelHandlerContext pipeline = playerEntityMap.get(player);
            // The context is cached on first use; if the reflective read fails, nothing is cached
            // and the read is retried on the next call.
            if (pipeline == null) {
                try {
                    // If the pipeline has no handler named encoder, context returns null, so the
                    // null check below drops the buffer.
                    pipeline = ((Connection) connectionField.get(playerConnection)).channel.pipeline().context("encoder");
                    playerEntityMap.put(player, pipeline);
                } catch (IllegalAccessException e) {
                    PluginLogger.error("Failed to read player connection field. " +
                            "Some features might not work correctly!", e);
                }
            }
            if (pipeline != null) {
                // With expertDelayPackets on, the buffer is handed to DelayedPacketQueue for this
                // context instead of being flushed now; clearPlayer is what discards such queued
                // entries.
                if (ItemsAdderSettings.expertDelayPackets) {
                    DelayedPacketQueue.enqueue(pipeline, packet);
                } else {
                    pipeline.writeAndFlush(packet);
                }
            }
        }
    }

    /**
     * The interface default runs first. Then, for a connected player, DelayedPacketQueue.clear is
     * called for the context of every handler name in the pipeline, not only encoder, so entries
     * are dropped whichever context they were queued on.
     */
    @Override
    public void clearPlayer(Player player) {
        ItemDisplayHandler.super.clearPlayer(player);
        ServerGamePacketListenerImpl playerConnection = ((CraftPlayer) player).getHandle().g;
        if (!playerConnection.isDisconnected()) {
            try {
                Connection networkManager = (Connection) connectionField.get(playerConnection);
                List<String> listWith = networkManager.channel.pipeline().names();
                for(String s : listWith) {
                    DelayedPacketQueue.clear(networkManager.channel.pipeline().context(s));
                }
            } catch (IllegalAccessException e) {
                PluginLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
            }
        }
    }

    /**
     * Writes a packet object at the pipeline tail, so it passes every outbound handler, encoder
     * included. The whole pipeline is cached in playerDisplayMap, and only after a successful
     * reflective read.
     */
    public void sendPacketToPipeline(Player player, Packet<?> packet) {
        ServerGamePacketListenerImpl manager = ((CraftPlayer) player).getHandle().g;
        if (!manager.isDisconnected()) {
            ChannelPipeline pipeline;
            if (!playerDisplayMap.containsKey(player)) {
                try {
                    pipeline = ((Connection) connectionField.get(manager)).channel.pipeline();
                    playerDisplayMap.put(player, pipeline);
                } catch (IllegalAccessException e) {
                    PluginLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
                    pipeline = null;
                }
            } else {
                pipeline = playerDisplayMap.get(player);
            }
            if (pipeline != null) {
                pipeline.writeAndFlush(packet);
            }
        }
    }

    public Packet<?> createRemoveEntityPacket(int entityId) {
        return new ClientboundRemoveEntitiesPacket(entityId);
    }

    /**
     * A non-null tracked entity handles delivery on its own, and the early return keeps the packet
     * from also going through the fallback below and being sent twice.
     */
    public void broadcastPacket(Entity entity, Packet<?> packet) {
        // The flag comes first, so moonrise$getTrackedEntity is only called when Entity has a
        // TrackedEntity field; a null result also falls through to the chunk map.
        if (trackedEntityAvailable && entity.moonrise$getTrackedEntity() != null) {
            entity.moonrise$getTrackedEntity().broadcastAndSend(packet);
            return;
        }
        ((ServerChunkCache) entity.ai().T())
                .chunkMap.broadcast(entity, packet);
        // The fallback also sends the packet directly to the entity itself when it is a connected
        // ServerPlayer.
        if (entity instanceof ServerPlayer serverPlayer) {
            if (!serverPlayer.g.isDisconnected()) {
                serverPlayer.g.send(packet);
            }
        }
    }

    @Override
    public void detachEntity(Object entity, Object packet) {
        // The object passed as entity must be a ClientboundSoundPacket. Its Holder field is
        // replaced with Holder.direct(packet), where packet is, for example, a SoundEvent from
        // createSoundEvent.
        if (holderField == null) return;
        ReflectionUtil.writeField(holderField, entity, Holder.direct(packet));
    }

    @Override
    public Object createSoundEvent(String itemLocation) {
        // ResourceLocation.parse throws on a string that is not a valid resource location. A
        // variable-range event carries no fixed range.
        return SoundEvent.createVariableRangeEvent(ResourceLocation.parse(itemLocation));
    }

    @Override
    public String getEntityId(Object entity) {
        // Reads the sound id of a ClientboundSoundPacket through its holder; toString gives
        // namespace:path, e.g. "minecraft:block.stone.break".
        return ((ClientboundSoundPacket) entity).getSound().value().getLocation().toString();
    }

    @Override
    public EnumWrappers.PlayerDigType readDigType(PacketContainer packet) {
        // A switch expression with no default: each action maps to the ProtocolLib constant of the
        // same name, except SWAP_ITEM_WITH_OFFHAND, which maps to SWAP_HELD_ITEMS. A constant not
        // listed here throws at run time.
        return switch (((ServerboundPlayerActionPacket) packet.getHandle()).getAction()) {
            case START_DESTROY_BLOCK -> EnumWrappers.PlayerDigType.START_DESTROY_BLOCK;
            case ABORT_DESTROY_BLOCK -> EnumWrappers.PlayerDigType.ABORT_DESTROY_BLOCK;
            case STOP_DESTROY_BLOCK -> EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK;
            case DROP_ALL_ITEMS -> EnumWrappers.PlayerDigType.DROP_ALL_ITEMS;
            case DROP_ITEM -> EnumWrappers.PlayerDigType.DROP_ITEM;
            case RELEASE_USE_ITEM -> EnumWrappers.PlayerDigType.RELEASE_USE_ITEM;
            case SWAP_ITEM_WITH_OFFHAND -> EnumWrappers.PlayerDigType.SWAP_HELD_ITEMS;
        };
    }

    @Override
    public PlayerInputData readEntityUseAction(PacketContainer packet) {
        ServerboundPlayerInputPacket clientboundPlayerInputPacket = ((ServerboundPlayerInputPacket) packet.getHandle());
        // Copies a() through g() of the packet's b() into PlayerInputData in this order; the
        // constructor's parameter order must match.
        return new PlayerInputData(
                clientboundPlayerInputPacket.b().a(),
                clientboundPlayerInputPacket.b().b(),
                clientboundPlayerInputPacket.b().c(),
                clientboundPlayerInputPacket.b().d(),
                clientboundPlayerInputPacket.b().e(),
                clientboundPlayerInputPacket.b().f(),
                clientboundPlayerInputPacket.b().g());
    }
    @Override
    public void playSound(String sound, float volume, float pitch, SoundCategory category, Location location) {
        // The range is the view distance in chunks times 16. With view distance 10, range is 160,
        // and a player gets the packet when h returns less than 25600 for the location.
        final int range = location.getWorld().getViewDistance() * 16;
        // A single seed is drawn from nextLong on the world handle's A field, so every receiver
        // gets the same packet and seed.
        long seed = ((CraftWorld) location.getWorld()).getHandle().A.nextLong();
        Holder<SoundEvent> soundEventHolder = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(sound)));
        // SoundSource.valueOf needs a constant with the same name as the Bukkit category;
        // otherwise it throws IllegalArgumentException.
        ClientboundSoundPacket packet = new ClientboundSoundPacket(soundEventHolder, SoundSource.valueOf(category.name()), location.getX(), location.getY(), location.getZ(), volume, pitch, seed);
        for (ServerPlayer player : ((CraftWorld) location.getWorld()).getHandle().A()) {
            if (player.h(location.getX(), location.getY(), location.getZ()) < (range * range)) {
                player.g.send(packet);
            }
        }
    }

    @Override
    public void stopSound(String sound, SoundCategory category, Location location) {
        final int range = location.getWorld().getViewDistance() * 16;
        // Uses the same range filter as playSound, and stops only this sound id in this source.
        ClientboundStopSoundPacket packet = new ClientboundStopSoundPacket(ResourceLocation.parse(sound), SoundSource.valueOf(category.name()));
        for (ServerPlayer player : ((CraftWorld) location.getWorld()).getHandle().A()) {
            if (player.h(location.getX(), location.getY(), location.getZ()) < (range * range)) {
                player.g.send(packet);
            }
        }
    }

    @Override
    public void stopAndPlaySound(String sound, float volume, float pitch, SoundCategory category, Location location) {
        final int range = location.getWorld().getViewDistance() * 16;
        long seed = ((CraftWorld) location.getWorld()).getHandle().A.nextLong();
        Holder<SoundEvent> soundEventHolder = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(sound)));
        ClientboundStopSoundPacket stopPacket = new ClientboundStopSoundPacket(ResourceLocation.parse(sound), SoundSource.valueOf(category.name()));
        ClientboundSoundPacket soundPacket = new ClientboundSoundPacket(soundEventHolder, SoundSource.valueOf(category.name()), location.getX(), location.getY(), location.getZ(), volume, pitch, seed);
        for (ServerPlayer player : ((CraftWorld) location.getWorld()).getHandle().A()) {
            if (player.h(location.getX(), location.getY(), location.getZ()) < (range * range)) {
                // For each player the stop packet goes first, so any instance of this sound
                // already playing in that category ends before the new one starts.
                player.g.send(stopPacket);
                player.g.send(soundPacket);
            }
        }
    }

    @Override
    public void sendPacket(PacketContainer armorstandPacket) {
        // Nothing is sent here; the container is changed in place. Its field at index 1 becomes a
        // list that pairs all six equipment slots with ItemStack.EMPTY.
        ArrayList<Pair<EquipmentSlot, ItemStack>> equipmentList = new java.util.ArrayList<>();
        equipmentList.add(new Pair<>(EquipmentSlot.HEAD, ItemStack.EMPTY));
        equipmentList.add(new Pair<>(EquipmentSlot.CHEST, ItemStack.EMPTY));
        equipmentList.add(new Pair<>(EquipmentSlot.LEGS, ItemStack.EMPTY));
        equipmentList.add(new Pair<>(EquipmentSlot.FEET, ItemStack.EMPTY));
        equipmentList.add(new Pair<>(EquipmentSlot.MAINHAND, ItemStack.EMPTY));
        equipmentList.add(new Pair<>(EquipmentSlot.OFFHAND, ItemStack.EMPTY));
        armorstandPacket.getModifier().write(1, equipmentList);
    }

    @Override
    public void playAnimation(Player player, String server, int port) {
        ((DedicatedServer) MinecraftServer.getServer()).s.getProperties().acceptsTransfers = true;
        ((CraftPlayer) player).getHandle().g.send(new ClientboundTransferPacket(server, port));
    }

    @Override
    public void sendPacketAsync(PacketContainer packetContainer) {
        // Writes the blank number format into the container's second Optional field, index 1,
        // leaving the other Optional fields as they were.
        packetContainer.getSpecificModifier(Optional.class).write(1, Optional.of(BlankFormat.INSTANCE));
    }

    @Override
    public org.bukkit.entity.ItemDisplay spawnItemDisplay(Location location, Consumer<org.bukkit.entity.ItemDisplay> modifier) {
        // The entity is built with EntityType.MULE as its type. No call here adds it to the world;
        // showEntity, refreshEntity and moveEntity send packets built from it.
        Display.ItemDisplay entity = new Display.ItemDisplay(EntityType.MULE, ((CraftWorld) location.getWorld()).getHandle());
        entity.setPos(location.getX(), location.getY(), location.getZ());
        // The modifier runs on the Bukkit view before it is returned, so the caller gets an
        // already configured entity.
        modifier.accept((org.bukkit.entity.ItemDisplay) entity.getBukkitEntity());
        return (org.bukkit.entity.ItemDisplay) entity.getBukkitEntity();
    }

    @Override
    public void showEntity(org.bukkit.entity.Entity entity, Player player) {
        Entity displayEntity = ((CraftEntity) entity).getHandle();
        Location loc = entity.getLocation();
        // The add-entity and full metadata packets travel as one bundle, so the client creates and
        // configures the entity together. ar() supplies the id for both, the velocity and the last
        // argument are zero, and packAll sends every data value, not only changed ones.
        ClientboundBundlePacket packet = new ClientboundBundlePacket(List.of(new ClientboundAddEntityPacket(displayEntity.ar(), displayEntity.cK(), loc.getX(), loc.getY(), loc.getZ(), entity.getLocation().getPitch(), entity.getLocation().getYaw(), EntityType.MULE, 0, new Vec3(0, 0, 0), 0), new ClientboundSetEntityDataPacket(displayEntity.ar(), displayEntity.au().packAll())));
        CraftPlayer craftPlayer = ((CraftPlayer) player);
        ServerPlayer serverPlayer = craftPlayer.getHandle();
        serverPlayer.g.send(packet);
    }

    @Override
    public void refreshEntity(org.bukkit.entity.Entity entity) {
        Entity displayEntity = ((CraftEntity) entity).getHandle();
        ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(displayEntity.ar(), displayEntity.au().packAll());
        // Sends to each ServerPlayer returned by ai().A(), with no distance check.
        for (net.minecraft.world.entity.player.Player playerNear : displayEntity.ai().A()) {
            if (playerNear instanceof ServerPlayer) {
                ((ServerPlayer) playerNear).g.send(packet);
            }
        }
    }

    @Override
    public void moveEntity(org.bukkit.entity.Entity entity, Location loc) {
        Entity displayEntity = ((CraftEntity) entity).getHandle();
        // The b, v, r and w calls run before the packet is built, because the teleport values
        // below are read back from entity.getLocation() rather than from loc.
        displayEntity.b(new Vec3(loc.getX(), loc.getY(), loc.getZ()));

        displayEntity.v(loc.getYaw());
        displayEntity.r(loc.getYaw());
        displayEntity.w(loc.getPitch());
        // An empty relative set makes the teleport position and angles absolute, and velocity is
        // zero. The head yaw is passed through Mth.g and sent in the same bundle.
        ClientboundBundlePacket packet = new ClientboundBundlePacket(List.of(new ClientboundTeleportEntityPacket(displayEntity.ar(), new PositionMoveRotation(new Vec3(entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ()), new Vec3(0, 0, 0), entity.getLocation().getYaw(), entity.getLocation().getPitch()), Set.of(), false), new ClientboundRotateHeadPacket(displayEntity, Mth.g(entity.getLocation().getYaw()))));
        for (net.minecraft.world.entity.player.Player playerNear : displayEntity.ai().A()) {
            if (playerNear instanceof ServerPlayer) {
                ((ServerPlayer) playerNear).g.send(packet);
            }
        }
    }

    @Override
    public void hideEntity(org.bukkit.entity.Entity entity, Player player) {
        Entity displayEntity = ((CraftEntity) entity).getHandle();
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(displayEntity.ar());
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        // Only this player is sent the removal; the server-side entity and other viewers are
        // untouched.
        serverPlayer.g.send(packet);
    }

    @Override
    public void hideEntityFromAll(org.bukkit.entity.Entity entity) {
        Entity displayEntity = ((CraftEntity) entity).getHandle();
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(displayEntity.ar());
        // Sends the same removal to each ServerPlayer of ai().A(); the entity itself is not
        // removed from the world.
        for (net.minecraft.world.entity.player.Player playerNear : displayEntity.ai().A()) {
            if (playerNear instanceof ServerPlayer) {
                ((ServerPlayer) playerNear).g.send(packet);
            }
        }
    }

    @Override
    public void attachEntity(Object entity, Object packet) {
        // The arguments must be a server Entity and a Packet, or the casts throw
        // ClassCastException.
        broadcastPacket((Entity) entity, (Packet<?>) packet);
    }

    @Override
    public Object findEntityById(int entityId) {
        // Returns a new remove-entities packet for the id; no entity is looked up.
        return createRemoveEntityPacket(entityId);
    }

    @Override
    public void hideItemFrom(Player player, Object packet) {
        // The packet object goes in at the pipeline tail and is encoded normally.
        sendPacketToPipeline(player, (Packet<?>) packet);
    }

    @Override
    public void showItemTo(Player player, Object packet) {
        // The object must be an encoded FriendlyByteBuf. It goes in at the encoder context and may
        // be delayed when expertDelayPackets is on.
        sendBuffer(player, (FriendlyByteBuf) packet);
    }
}
