package itemsadder.block;

import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.entity.Player;

/**
 * Inventory titles (NMS components) queued per player for the next open-window packet.
 */
public class PendingTitles {
    private static final Map<Player, Object> pending = new WeakHashMap<>();

    public static synchronized Object getPending(Player player) {
        return pending.get(player);
    }

    public static synchronized void clearPending(Player player) {
        pending.remove(player);
    }
}
