package itemsadder.block;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

/**
 * Marks a block for one player with coloured dust at its centre, repeated every second for the
 * given time.
 */
public final class BlockHighlighter {
    public static void highlight(Player player, Location location, int argb, int durationMs, String text) {
        Location center = location.getBlock().getLocation().add(0.5, 0.5, 0.5);
        Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(argb & 0xFFFFFF), 1.5F);
        for (long delay = 0; delay * 50L < durationMs; delay += 20L) {
            SchedulerUtils.runSyncLater(() -> {
                if (player.isOnline()) {
                    player.spawnParticle(Particle.DUST, center, 3, dust);
                }
            }, delay);
        }
    }
}
