/*
 * Answers whether a player's game version is below or at least certain thresholds, and warns at
 * join time about clients whose version differs from the server's. Until register has run, the
 * checks fall back to the server's own version for every player; afterwards they ask ViaVersion
 * for each individual player's version.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import com.viaversion.viaversion.api.Via;
import com.viaversion.viaversion.protocol.ServerProtocolVersionSingleton;

import dev.lone.itemsadder.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class VersionChecker implements Listener
{
    private static boolean registered = false;

    /**
     * The flag makes repeated calls register the listener only once.
     */
    public static void register() {
        if (registered) return;
        EventRegistrar.register(new VersionChecker(), Main.getPlugin2());
        registered = true;
    }

    /**
     * Example: before registration, on a server whose id is below v1_20_5's, this returns true for
     * every player, whatever their client.
     */
    public static boolean isBelowProtocol1205(Player player)
    {
        if (!registered) return Version.get().id < Version.v1_20_5.id;

        return Via.getAPI().getPlayerVersion(player.getUniqueId()) < Version.v1_20_5.id;
    }

    public static boolean isAtLeastProtocol1213(Player player)
    {
        if (!registered) return Version.get().id >= Version.v1_21_3.id;

        return Via.getAPI().getPlayerVersion(player.getUniqueId()) >= Version.v1_21_3.id;
    }

    /**
     * Runs at MONITOR priority and skips cancelled joins, and nothing is checked unless ViaVersion
     * reports a ServerProtocolVersionSingleton. The two checks are independent, so one player can
     * get both the mismatch warning and the modern-items error.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onPlayerJoin(PlayerJoinEvent e)
    {
        Player player = e.getPlayer();
        if (Via.getAPI().getServerVersion() instanceof ServerProtocolVersionSingleton singleton)
        {
            int serverProtocol = singleton.highestSupportedVersion();
            int playerProtocol = Via.getAPI().getPlayerVersion(player.getUniqueId());
            if (serverProtocol != playerProtocol)
            {
                PluginLogger.warn("'" + player.getName() + "' is using a different protocol version of the game (" + playerProtocol + ") than the server (" + serverProtocol + "). This may cause gameplay and graphical issues. Consider to avoid multi-version servers.");
            }

            if (ItemRegistry.getInstance().modernItemModels && playerProtocol < Version.v1_21_4.id)
            {
                PluginLogger.error("'" + player.getName() + "' won't see modern items. Read more here: https://wiki.example/modern-model-viav");
            }
        }
    }

    public static boolean isAtLeastProtocol1214(Player player)
    {
        if (!registered) return Version.get().id >= Version.v1_21_4.id;

        return Via.getAPI().getPlayerVersion(player.getUniqueId()) >= Version.v1_21_4.id;
    }
}
