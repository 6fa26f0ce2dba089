/*
 * Keeps one process-wide instance that wraps the version-specific ItemDisplayHandler, and exposes
 * static helpers that either forward to it or talk to ProtocolLib directly to send, receive and
 * listen to packets. init must run before any method that reads instance, otherwise those calls
 * throw NullPointerException; isInitialized lets callers check first. A 60-second cache records
 * per-entity flags, and the remaining helpers build entity destroy packets and classify entity-use
 * and dig actions.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class PacketManager
{
    public ItemDisplayHandler service;
    static PacketManager instance;
    /**
     * Entries expire 60 seconds after their last write, so a flag set through setCached disappears
     * on its own unless it is written again.
     */
    Cache entityCache = CacheBuilder.newBuilder().expireAfterWrite(60, TimeUnit.SECONDS).build();

    PacketManager() {
        service = (ItemDisplayHandler) NmsProvider.createInstance(ItemDisplayHandler.class);
    }

    public static ItemDisplayHandler getService() {
        return instance.service;
    }

    public static boolean isInitialized() {
        return PacketManager.instance != null && PacketManager.instance.service != null;
    }

    /**
     * Calling init again replaces the instance, creating a new service and an empty cache.
     */
    public static void init() {
        PacketManager.instance = new PacketManager();
    }

    public static void showItemTo(Player player, Object itemStack)
    {
        instance.service.showItemTo(player, itemStack);
    }

    public static void clearPlayer(Player player)
    {
        instance.service.clearPlayer(player);
    }

    /**
     * Returns true only when the key was present at the check, then invalidates it, so a second
     * call for the same entity returns false.
     */
    public static boolean removeFromCache(Object entity) {
        if (instance.entityCache.asMap().containsKey(entity)) {
            instance.entityCache.invalidate(entity);
            return true;
        }
        return false;
    }

    /**
     * Passing false removes the entity; passing true stores it with the value true and restarts
     * its 60-second expiry.
     */
    public static void setCached(Object entity, boolean bool) {
        if (!bool) {
            instance.entityCache.invalidate(entity);
        } else {
            instance.entityCache.put(entity, true);
        }
    }

    public static PacketContainer createDestroyPacket(int entityId) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
        packet.getIntLists().write(0, Collections.singletonList(entityId));
        return packet;
    }

    public static void sendDestroyPacket(Player player, Entity entity)
    {
        sendDestroyById(player, entity.getEntityId());
    }

    /**
     * Builds one destroy packet and sends that same container to every online player, instead of
     * building one per player as sendDestroyPacket would.
     */
    public static void sendDestroyToAll(Entity entity) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
        packet.getIntLists().write(0, Collections.singletonList(entity.getEntityId()));
        for (Player player : Bukkit.getOnlinePlayers()) {
            sendPacket(player, packet);
        }
    }

    /**
     * Any Throwable from ProtocolLib is printed and swallowed, so callers never see a send
     * failure.
     */
    public static void sendPacket(Player to, PacketContainer packet)
    {
        try {
            ProtocolLibrary.getProtocolManager().sendServerPacket(to, packet);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean is passed to ProtocolLib as its filters flag, which decides whether packet
     * listeners see the packet; a NullPointerException is dropped silently, while other errors are
     * printed.
     */
    public static void sendPacketSafe(Player player, PacketContainer packet, boolean bool) {
        try {
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet, bool);
        } catch (NullPointerException ignored) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void receivePacket(Player player, PacketContainer packet, boolean bool) {
        try {
            ProtocolLibrary.getProtocolManager().receiveClientPacket(player, packet, bool);
        } catch (NullPointerException ignored) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void addListener(PacketListener listener)
    {
        if (listener == null)
        {
            return;
        }
        ProtocolLibrary.getProtocolManager().addPacketListener(listener);
    }

    public static void removeListener(PacketListener listener)
    {
        if (listener == null) {
            return;
        }
        ProtocolLibrary.getProtocolManager().removePacketListener(listener);
    }

    public static void sendDestroyById(Player player, int entityID) {
        sendPacket(player, createDestroyPacket(entityID));
    }

    public static boolean isAttackAction(PacketEvent packetEvent) {
        return packetEvent.getPacket().getEnumEntityUseActions().read(0).getAction() == EnumWrappers.EntityUseAction.ATTACK;
    }

    /**
     * True for the start, abort and stop block-destroy dig types; any other type, such as
     * DROP_ITEM, or null gives false.
     */
    public static boolean isDestroyingBlock(EnumWrappers.PlayerDigType playerDigType) {
        return playerDigType == EnumWrappers.PlayerDigType.START_DESTROY_BLOCK
                || playerDigType == EnumWrappers.PlayerDigType.ABORT_DESTROY_BLOCK
                || playerDigType == EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK;
    }

}
