package itemsadder.block;

import java.util.WeakHashMap;

import org.bukkit.entity.Player;

/**
 * Tracks the last recorded interaction time of each player for a
 * ping-aware cooldown check.
 */
public class PlacementListener implements ListenerModule {
    /**
     * Keyed by Player with System.currentTimeMillis() values; weak keys let entries go once a
     * player object is no longer referenced.
     */
    private WeakHashMap lastTimes = new WeakHashMap();
    int cooldownMs = 200;

    /**
     * Creates a placement listener using the {@link #cooldownMs default
     * cooldown window}.
     */
    public PlacementListener() {
    }

    /**
     * Creates a placement listener with a custom cooldown window.
     *
     * @param cooldownMs base cooldown in milliseconds (player ping is added on top)
     */
    public PlacementListener(int cooldownMs) {
        this.cooldownMs = cooldownMs;
    }

    /**
     * Returns {@code true} if {@code p} performed a recorded interaction within
     * the configured cooldown window (extended by the player's ping).
     */
    public boolean isRecent(Player p) {
        // Base window plus ping, never below the base, e.g. 200 ms and ping 50 give 250 ms.
        int cooldown = Math.max(this.cooldownMs, p.getPing() + this.cooldownMs);
        // A player never recorded defaults to 0, so the difference is huge and the result is
        // false.
        return (System.currentTimeMillis() - (Long) this.lastTimes.getOrDefault(p, 0L)) < cooldown;
    }

    /**
     * Returns {@code true} if {@code p} performed a recorded interaction within
     * {@code cooldownMs} (extended by the player's ping).
     */
    public boolean isRecentWithin(Player p, int cooldownMs) {
        int cooldown = Math.max(cooldownMs, p.getPing() + cooldownMs);
        return (System.currentTimeMillis() - (Long) this.lastTimes.getOrDefault(p, 0L)) < cooldown;
    }

    /**
     * Records the current time as the player's last interaction.
     */
    public void recordInteraction(Player p) {
        this.lastTimes.put(p, System.currentTimeMillis());
    }
}
