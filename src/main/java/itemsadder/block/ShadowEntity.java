/*
 * Base for per-player shadow entities. create finds a subclass constructor that takes a Location
 * through NmsProvider and caches it in a static field, and subclasses supply the spawn, despawn
 * and move packets for a list of PlayerViewer.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import com.comphenix.protocol.events.PacketContainer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public abstract class ShadowEntity {

    /**
     * Vertical lift for shadow positions; ItemDisplayShadow adds it in both its constructor and
     * moveTo.
     */
    public static final double Y_OFFSET = 0.35;
    static Constructor shadowConstructor;
    /**
     * Once set, by a failed lookup or a failed instantiation, create returns null on every later
     * call without retrying.
     */
    private static boolean constructorFailed = false;
    protected PacketContainer container;
    protected PositionSnapshot position;

    // Create ShadowEntity. Finds the right constructor reflectively.
    @Nullable
    public static ShadowEntity create(Location location) {
        if (constructorFailed)
            return null;

        if (shadowConstructor == null) {
            // Resolved only on the first call; later calls reuse the cached constructor.
            shadowConstructor = NmsProvider.findConstructorFor(ShadowEntity.class, true, Location.class);

            if (shadowConstructor == null) {
                constructorFailed = true;
                PluginLogger.error("Failed to get shadow constructor.");
                return null;
            }
        }

        try {
            return (ShadowEntity) shadowConstructor.newInstance(location);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            constructorFailed = true;
            PluginLogger.error("Error getting shadow constructor", e);
            return null;
        }
    }

    public abstract void spawnFor(List<PlayerViewer> playerList);

    public abstract void despawnFor(List<PlayerViewer> playerList);

    public abstract void moveTo(double x, double y, double z, List<PlayerViewer> playerList);

    public void sendPacket(Player player, PacketContainer container) {
        // Sends through PacketManager.sendPacketSafe with the flag false; ItemDisplayShadow uses
        // its own sendRawPacket instead.
        PacketManager.sendPacketSafe(player, container, false);
    }
}
