/*
 * Per-player action throttle: each player gets a counter in a caller-supplied UUID map, and
 * recordAction reports whether to ignore an action, allowing fewer than 20 per 5-second window
 * before a cooldown. The listener registered here drops a player's entry when they quit.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.UUID;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class HitCounter {
    public long windowStart;
    public int count;
    boolean limited;

    public static HitCounter forPlayer(WeakHashMap<UUID, HitCounter> map, Player player) {
        return map.computeIfAbsent(player.getUniqueId(), uuid -> new HitCounter());
    }

    public static void registerListener(WeakHashMap<UUID, HitCounter> map) {
        Bukkit.getPluginManager().registerEvents(new PlayerQuitListener(map), Main.getInstance());
    }

    /**
     * Returns true if the action should be ignored
     */
    public boolean recordAction(@Nullable Runnable runOnLimit) {
        PluginLogger.devLog("limited: " + limited);
        PluginLogger.devLog("Count: " + this.count);
        PluginLogger.devLog("time: " + (System.currentTimeMillis() - this.windowStart));
        // While limited, every call is ignored. The cooldown counts from the start of the window
        // that tripped the limit, and even the call that clears it returns true.
        if (limited) {
            if (System.currentTimeMillis() - this.windowStart > 20000) {
                this.windowStart = System.currentTimeMillis();
                this.count = 0;
                this.limited = false;
            }
            return true;
        }

        if (System.currentTimeMillis() - this.windowStart > 5000) {
            this.windowStart = System.currentTimeMillis();
            this.count = 0;
            this.limited = false;
        }

        this.count++;

        // Calls 1-19 in a window return false. Call 20 returns true and runs runOnLimit once,
        // because later calls return early above.
        boolean shouldLimit = this.count >= 20;
        if (shouldLimit && !limited) {
            limited = true;
            if (runOnLimit != null)
                runOnLimit.run();
        }
        return shouldLimit;
    }
}
