/*
 * Declares the operations a server-version-specific implementation must supply for packet-level
 * item and entity display, sounds, animations and packet reading. PacketManager obtains the
 * implementation through NmsProvider and forwards its static calls to it. The interface also holds
 * two per-player maps shared by every implementation. Its default methods only clear those maps or
 * loop over online players, and the real work is left to the abstract methods.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;

public interface ItemDisplayHandler
{
    /**
     * Interface fields are implicitly public static final, so this is one pair of maps shared
     * across all implementations; the weak Player keys let an entry disappear once its Player
     * object is garbage collected.
     */
    WeakHashMap<Player, ChannelHandlerContext> playerEntityMap = new WeakHashMap<>();
    WeakHashMap<Player, ChannelPipeline> playerDisplayMap = new WeakHashMap<>();

    void showItemTo(Player player, Object itemStack);

    default void clearPlayer(Player player)
    {
        playerEntityMap.remove(player);
        playerDisplayMap.remove(player);
    }

    /**
     * Only players online at the moment of the call are cleared; entries for players who already
     * left stay until their keys are collected or removed through clearPlayer.
     */
    default void clearAllPlayers()
    {
        for (Player onlinePlayer : Bukkit.getOnlinePlayers())
        {
            clearPlayer(onlinePlayer);
        }
    }

    void hideItemFrom(Player player, Object itemStack);

    Object findEntityById(int entityId);

    void attachEntity(Object entity, Object stack);

    void detachEntity(Object entity, Object stack);

    Object createSoundEvent(String soundName);

    String getEntityId(Object entity);

    EnumWrappers.PlayerDigType readDigType(PacketContainer container);

    /**
     * An implementation that does not override this throws UnsupportedOperationException, so
     * callers must be ready for it.
     */
    default PlayerInputData readEntityUseAction(PacketContainer container) {
        // NMS specific implementation
        throw new UnsupportedOperationException("Not supported on this server version.");
    }

    void playSound(String key, float volume, float pitch, SoundCategory category, Location location);

    void stopSound(String key, SoundCategory category, Location location);

    void stopAndPlaySound(String key, float volume, float pitch, SoundCategory category, Location location);

    void sendPacket(PacketContainer packet);

    void playAnimation(Player player, String packet, int id);

    void sendPacketAsync(PacketContainer packet);

    ItemDisplay spawnItemDisplay(Location loc, Consumer<ItemDisplay> callback);

    void showEntity(Entity entity, Player player);

    void refreshEntity(Entity entity);

    void moveEntity(Entity entity, Location location);

    void hideEntity(Entity entity, Player player);

    default void hideEntityFromAll(Entity entity)
    {
        for (Player onlinePlayer : Bukkit.getOnlinePlayers())
        {
            hideEntity(entity, onlinePlayer);
        }
    }
}
