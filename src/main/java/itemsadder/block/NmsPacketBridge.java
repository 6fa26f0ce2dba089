/*
 * Bridges the plugin's display, sound and packet features onto the server's internal network and
 * entity classes, implementing ItemDisplayHandler. Outgoing traffic takes one of three routes: raw
 * buffers written from a player's cached "encoder" context, whole packets written through a
 * player's cached channel pipeline, or packets sent straight through each ServerPlayer's game
 * listener. Per-player caches (playerEntityMap, playerDisplayMap) are filled lazily on first send
 * and must be emptied through clearPlayer. Display entities are built without joining the world
 * and are shown, refreshed, moved and hidden only by hand-sent packets, while ProtocolLib
 * containers are read or rewritten in place.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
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
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftPlayer;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;

/**
 * Every reflective field below is looked up by its declared type once, at class load, so a lookup
 * that finds nothing yields null for the life of the server.
 */
public class NmsPacketBridge implements ItemDisplayHandler {
    // True when the server keeps the tracked entity directly on the entity (Moonrise chunk system)
    private static final boolean trackedEntityAvailable = ReflectionUtil.findFieldByType(Entity.class, ChunkMap.TrackedEntity.class) != null;
    /**
     * Package-visible and shared by the sending and clearing methods; it reads the Connection that
     * the listener keeps privately.
     */
    static Field connectionField = ReflectionUtil.findFieldByType(ServerCommonPacketListenerImpl.class, Connection.class);
    /**
     * May be null; detachEntity then leaves packets untouched.
     */
    private static final Field soundHolderField = ReflectionUtil.findFieldByType(ClientboundSoundPacket.class, Holder.class);

    /**
     * Writing from the encoder's context starts the write at the next outbound handler toward the
     * head, so the buffer skips packet encoding and must already hold encoded packet bytes. The
     * context is cached per player on first use; if the reflective read fails nothing is cached,
     * nothing is sent, and the lookup is tried again on the next call.
     */
    public void sendRawBuffer(Player player, FriendlyByteBuf buffer) {
        ServerGamePacketListenerImpl listener = ((CraftPlayer)player).getHandle().f;
        if (!listener.isDisconnected()) {
            ChannelHandlerContext context = (ChannelHandlerContext)playerEntityMap.get(player);
            if (context == null) {
                try {
                    context = ((Connection)connectionField.get(listener)).channel.pipeline().context("encoder");
                    playerEntityMap.put(player, context);
                } catch (IllegalAccessException e) {
                    PluginLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
                }
            }
            if (context != null) {
                // With delayed sending enabled, the buffer is handed to DelayedPacketQueue for
                // that context instead of being flushed at once.
                if (ItemsAdderSettings.expertDelayPackets) {
                    DelayedPacketQueue.enqueue(context, buffer);
                } else {
                    context.writeAndFlush(buffer);
                }
            }
        }
    }

    /**
     * Call this when a player leaves so that cached contexts and pipelines are not reused.
     */
    @Override
    public void clearPlayer(Player player) {
        // The inherited clearing runs first, then any delayed packets queued under any handler
        // context of this player's pipeline are dropped.
        ItemDisplayHandler.super.clearPlayer(player);
        ServerGamePacketListenerImpl listener = ((CraftPlayer)player).getHandle().f;
        if (!listener.isDisconnected()) {
            try {
                Connection connection = (Connection)connectionField.get(listener);
                // Every handler name is visited rather than only "encoder", so queues held under
                // any context of the pipeline are cleared.
                Iterator names = connection.channel.pipeline().names().iterator();
                while(names.hasNext()) {
                    String name = (String)names.next();
                    DelayedPacketQueue.clear(connection.channel.pipeline().context(name));
                }
            } catch (IllegalAccessException e) {
                PluginLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
            }
        }
    }

    /**
     * Unlike sendRawBuffer, writing on the pipeline itself starts at the tail, so the packet
     * passes every outbound handler and is encoded as usual. The pipeline is cached per player,
     * and a failed reflective read leaves both the cache and the send empty.
     */
    public void sendPacketViaPipeline(Player player, Packet packet) {
        ServerGamePacketListenerImpl listener = ((CraftPlayer)player).getHandle().f;
        if (!listener.isDisconnected()) {
            ChannelPipeline pipeline = null;
            if (!playerDisplayMap.containsKey(player)) {
                try {
                    pipeline = ((Connection)connectionField.get(listener)).channel.pipeline();
                    playerDisplayMap.put(player, pipeline);
                } catch (IllegalAccessException e) {
                    PluginLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
                }
            } else {
                pipeline = (ChannelPipeline)playerDisplayMap.get(player);
            }
            if (pipeline != null) {
                pipeline.writeAndFlush(packet);
            }
        }
    }

    /**
     * Builds a removal packet for a single entity id and sends nothing.
     */
    public Packet createRemovePacket(int entityId) {
        return new ClientboundRemoveEntitiesPacket(new int[]{entityId});
    }

    /**
     * Uses the entity's own tracked entity when the server provides one; otherwise it falls back
     * to the chunk map's broadcast, which reaches the players tracking the entity.
     */
    public void broadcastPacket(Entity entity, Packet packet) {
        if (trackedEntityAvailable && entity.moonrise$getTrackedEntity() != null) {
            entity.moonrise$getTrackedEntity().broadcastAndSend(packet);
        } else {
            ((ServerChunkCache)entity.dW().R()).chunkMap.broadcast(entity, packet);
            // The fallback broadcast does not reach the entity itself, so a connected player
            // entity is also sent its own copy here.
            if (entity instanceof ServerPlayer) {
                ServerPlayer serverPlayer = (ServerPlayer)entity;
                if (!(serverPlayer).f.isDisconnected()) {
                    (serverPlayer).f.send(packet);
                }
            }
        }
    }

    /**
     * Replaces the sound holder inside an existing sound packet with a direct holder for the given
     * SoundEvent, writing by reflection because the packet offers no setter; it does nothing when
     * soundHolderField was not found.
     */
    @Override
    public void detachEntity(Object packet, Object sound) {
        if (soundHolderField != null) {
            ReflectionUtil.writeField(soundHolderField, packet, Holder.direct(sound));
        }
    }

    /**
     * A variable-range event takes its range from the volume; an id without a namespace is parsed
     * into the "minecraft" namespace, and an id with illegal characters makes parse throw.
     */
    @Override
    public Object createSoundEvent(String sound) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.parse(sound));
    }

    /**
     * Unwraps the sound packet's holder and returns the sound's id as "namespace:path".
     */
    @Override
    public String getEntityId(Object packet) {
        return ((SoundEvent)((ClientboundSoundPacket)packet).getSound().value()).getLocation().toString();
    }

    /**
     * Converts the server's own dig action into ProtocolLib's enum, one constant to one constant;
     * SWAP_ITEM_WITH_OFFHAND maps to the differently named SWAP_HELD_ITEMS.
     */
    @Override
    public EnumWrappers.PlayerDigType readDigType(PacketContainer container) {
        ServerboundPlayerActionPacket packet = (ServerboundPlayerActionPacket)container.getHandle();
        // The switch has no default, so an action outside these seven raises an error instead of
        // returning null.
        return switch (packet.getAction()) {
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
    public PlayerInputData readEntityUseAction(PacketContainer container) {
        ServerboundPlayerInputPacket packet = (ServerboundPlayerInputPacket)container.getHandle();
        // The seven values are passed in the order PlayerInputData's constructor declares;
        // changing either order silently swaps the flags.
        return new PlayerInputData(packet.b().a(), packet.b().b(), packet.b().c(), packet.b().d(), packet.b().e(), packet.b().f(), packet.b().g());
    }

    @Override
    public void playSound(String sound, float volume, float pitch, SoundCategory category, Location location) {
        // The hearing radius is view distance times 16 blocks and is compared squared against each
        // player's distance, e.g. view distance 10 gives 160 blocks, so a player strictly inside
        // 25600 squared blocks hears it.
        int range = location.getWorld().getViewDistance() * 16;
        long seed = ((CraftWorld)location.getWorld()).getHandle().A.nextLong();
        // One packet with one random seed is shared by all listeners, so every client picks the
        // same sound variant.
        Holder holder = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(sound)));
        // SoundSource.valueOf relies on the Bukkit category and the server enum sharing constant
        // names and throws IllegalArgumentException if they differ.
        ClientboundSoundPacket packet = new ClientboundSoundPacket(holder, SoundSource.valueOf(category.name()), location.getX(), location.getY(), location.getZ(), volume, pitch, seed);
        // Only players in the location's own world are checked; nearby players in other worlds are
        // never reached.
        Iterator players = ((CraftWorld)location.getWorld()).getHandle().y().iterator();
        while(players.hasNext()) {
            ServerPlayer player = (ServerPlayer)players.next();
            if (player.distanceToSqr(location.getX(), location.getY(), location.getZ()) < (double)(range * range)) {
                player.f.send(packet);
            }
        }
    }

    @Override
    public void stopSound(String sound, SoundCategory category, Location location) {
        // Uses the same radius rule as playSound, so a stop reaches the players a matching play
        // would have reached.
        int range = location.getWorld().getViewDistance() * 16;
        ClientboundStopSoundPacket packet = new ClientboundStopSoundPacket(ResourceLocation.parse(sound), SoundSource.valueOf(category.name()));
        Iterator players = ((CraftWorld)location.getWorld()).getHandle().y().iterator();
        while(players.hasNext()) {
            ServerPlayer player = (ServerPlayer)players.next();
            if (player.distanceToSqr(location.getX(), location.getY(), location.getZ()) < (double)(range * range)) {
                player.f.send(packet);
            }
        }
    }

    // Stops any running instance of the sound before playing it again
    @Override
    public void stopAndPlaySound(String sound, float volume, float pitch, SoundCategory category, Location location) {
        // Both packets are built once and shared across all recipients.
        int range = location.getWorld().getViewDistance() * 16;
        long seed = ((CraftWorld)location.getWorld()).getHandle().A.nextLong();
        Holder holder = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(sound)));
        ClientboundStopSoundPacket stopPacket = new ClientboundStopSoundPacket(ResourceLocation.parse(sound), SoundSource.valueOf(category.name()));
        ClientboundSoundPacket soundPacket = new ClientboundSoundPacket(holder, SoundSource.valueOf(category.name()), location.getX(), location.getY(), location.getZ(), volume, pitch, seed);
        Iterator players = ((CraftWorld)location.getWorld()).getHandle().y().iterator();
        while(players.hasNext()) {
            ServerPlayer player = (ServerPlayer)players.next();
            if (player.distanceToSqr(location.getX(), location.getY(), location.getZ()) < (double)(range * range)) {
                // Stop is sent before play for each player; the reverse order would cut off the
                // sound just started.
                player.f.send(stopPacket);
                player.f.send(soundPacket);
            }
        }
    }

    // Replaces the equipment list with empty stacks in every slot
    @Override
    public void sendPacket(PacketContainer container) {
        // Six pairs, one per slot, are written so that no slot keeps the item the packet carried
        // before.
        ArrayList equipment = new ArrayList();
        equipment.add(new com.mojang.datafixers.util.Pair(EquipmentSlot.HEAD, ItemStack.j));
        equipment.add(new com.mojang.datafixers.util.Pair(EquipmentSlot.CHEST, ItemStack.j));
        equipment.add(new com.mojang.datafixers.util.Pair(EquipmentSlot.LEGS, ItemStack.j));
        equipment.add(new com.mojang.datafixers.util.Pair(EquipmentSlot.FEET, ItemStack.j));
        equipment.add(new com.mojang.datafixers.util.Pair(EquipmentSlot.MAINHAND, ItemStack.j));
        equipment.add(new com.mojang.datafixers.util.Pair(EquipmentSlot.OFFHAND, ItemStack.j));
        // Index 1 of the generic modifier must be the packet's equipment list, and the list
        // written here replaces it wholesale.
        container.getModifier().write(1, equipment);
    }

    // Transfers the player to another server, enabling transfers on this one first
    @Override
    public void playAnimation(Player player, String host, int port) {
        ((DedicatedServer)MinecraftServer.getServer()).s.getProperties().acceptsTransfers = true;
        CraftPlayer craftPlayer = (CraftPlayer)player;
        craftPlayer.getHandle().f.send(new ClientboundTransferPacket(host, port));
    }

    @Override
    public void sendPacketAsync(PacketContainer container) {
        // Writes a blank number format into the second Optional-typed field of the container,
        // replacing whatever it held.
        container.getSpecificModifier(Optional.class).write(1, Optional.of(BlankFormat.INSTANCE));
    }

    // Creates the display entity without adding it to the world
    @Override
    public ItemDisplay spawnItemDisplay(Location location, Consumer consumer) {
        // The entity gets no id in the world's entity list, so clients learn of it only through
        // showEntity and refreshEntity.
        Display.ItemDisplay display = new Display.ItemDisplay(EntityType.MOOSHROOM, ((CraftWorld)location.getWorld()).getHandle());
        // The consumer configures the Bukkit view before the caller receives it.
        consumer.accept((ItemDisplay)display.getBukkitEntity());
        return (ItemDisplay)display.getBukkitEntity();
    }

    @Override
    public void showEntity(org.bukkit.entity.Entity entity, Player player) {
        net.minecraft.world.entity.Entity handle = ((CraftEntity)entity).getHandle();
        Location location = entity.getLocation();
        // Bundling the add-entity packet with a packAll data packet lets the client create the
        // entity and apply all of its current data in one step; motion is zero and the spawn data
        // is 0.
        ClientboundBundlePacket packet = new ClientboundBundlePacket(List.of(new ClientboundAddEntityPacket(handle.ar(), handle.cG(), location.getX(), location.getY(), location.getZ(), entity.getLocation().getPitch(), entity.getLocation().getYaw(), EntityType.MOOSHROOM, 0, new Vec3(0.0D, 0.0D, 0.0D), 0.0D), new ClientboundSetEntityDataPacket(handle.ar(), handle.au().packAll())));
        CraftPlayer craftPlayer = (CraftPlayer)player;
        (craftPlayer).getHandle().f.send(packet);
    }

    @Override
    public void refreshEntity(org.bukkit.entity.Entity entity) {
        net.minecraft.world.entity.Entity handle = ((CraftEntity)entity).getHandle();
        // packAll sends every data value, not only changed ones, so the client copy is fully
        // overwritten.
        ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(handle.ar(), handle.au().packAll());
        // Sent to every ServerPlayer in the list iterated here, with no distance check and whether
        // or not the entity was shown to them.
        Iterator players = handle.dW().y().iterator();
        while(players.hasNext()) {
            net.minecraft.world.entity.player.Player player = (net.minecraft.world.entity.player.Player)players.next();
            if (player instanceof ServerPlayer) {
                ServerPlayer serverPlayer = (ServerPlayer)player;
                (serverPlayer).f.send(packet);
            }
        }
    }

    @Override
    public void moveEntity(org.bukkit.entity.Entity entity, Location location) {
        net.minecraft.world.entity.Entity handle = ((CraftEntity)entity).getHandle();
        // The server-side position and rotations are set first so later reads of the entity
        // reflect the move.
        handle.b(new Vec3(location.getX(), location.getY(), location.getZ()));
        handle.v(location.getYaw());
        handle.q(location.getYaw());
        handle.w(location.getPitch());
        // The teleport reads its position back from entity.getLocation() rather than from the
        // location argument; an empty relative set makes every value absolute, and it is bundled
        // with a head rotation so body and head turn together.
        ClientboundBundlePacket packet = new ClientboundBundlePacket(List.of(new ClientboundTeleportEntityPacket(handle.ar(), new PositionMoveRotation(new Vec3(entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ()), new Vec3(0.0D, 0.0D, 0.0D), entity.getLocation().getYaw(), entity.getLocation().getPitch()), Set.of(), false), new ClientboundRotateHeadPacket(handle, Mth.g(entity.getLocation().getYaw()))));
        // As in refreshEntity, each ServerPlayer in the list receives the bundle regardless of
        // distance.
        Iterator players = handle.dW().y().iterator();
        while(players.hasNext()) {
            net.minecraft.world.entity.player.Player player = (net.minecraft.world.entity.player.Player)players.next();
            if (player instanceof ServerPlayer) {
                ServerPlayer serverPlayer = (ServerPlayer)player;
                (serverPlayer).f.send(packet);
            }
        }
    }

    /**
     * Removes the entity only from this player's client; the server-side entity and other viewers
     * are untouched.
     */
    @Override
    public void hideEntity(org.bukkit.entity.Entity entity, Player player) {
        net.minecraft.world.entity.Entity handle = ((CraftEntity)entity).getHandle();
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(new int[]{handle.ar()});
        CraftPlayer craftPlayer = (CraftPlayer)player;
        (craftPlayer).getHandle().f.send(packet);
    }

    /**
     * Accepts untyped arguments so callers need no server classes; a wrong type fails with
     * ClassCastException.
     */
    @Override
    public void attachEntity(Object entity, Object packet) {
        broadcastPacket((Entity)entity, (Packet)packet);
    }

    /**
     * Returns a removal packet for the id rather than a lookup result; nothing is sent.
     */
    @Override
    public Object findEntityById(int entityId) {
        return createRemovePacket(entityId);
    }

    /**
     * Sends the packet through the full pipeline, so it is encoded normally.
     */
    @Override
    public void hideItemFrom(Player player, Object packet) {
        sendPacketViaPipeline(player, (Packet)packet);
    }

    /**
     * The buffer goes out from the encoder context, so it must already hold encoded bytes.
     */
    @Override
    public void showItemTo(Player player, Object buffer) {
        sendRawBuffer(player, (FriendlyByteBuf)buffer);
    }
}
