package itemsadder.block;

import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

/**
 * Plays sounds by their key (e.g. "minecraft:block.stone.break" or a custom one) at a location.
 */
public final class SoundPlayer {
    public static void playSound(Location location, String sound, SoundCategory category) {
        playSound(location, sound, category, 1.0F, 1.0F);
    }

    public static void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
        if (sound == null || location.getWorld() == null) return;
        location.getWorld().playSound(location, sound, category, volume, pitch);
    }

    public static void playSound(Location location, org.bukkit.Sound sound, SoundCategory category, float volume, float pitch) {
        if (sound == null || location.getWorld() == null) return;
        location.getWorld().playSound(location, sound, category, volume, pitch);
    }

    /**
     * Plays the sound for one player only.
     */
    public static void playSound(Player player, Location location, String sound, SoundCategory category, float volume, float pitch) {
        if (sound == null) return;
        player.playSound(location, sound, category, volume, pitch);
    }

    /**
     * Stops the sound for the players in the location's world.
     */
    public static void stopSound(Location location, SoundCategory category, String sound) {
        if (location.getWorld() == null) return;
        for (Player player : location.getWorld().getPlayers()) {
            player.stopSound(sound, category);
        }
    }
}
