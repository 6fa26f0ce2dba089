/*
 * Wraps a sound to play to players. A name that parses as a Sound constant is stored as that
 * constant, any other name is kept as a raw string, and a fallback Sound is used when neither is
 * set. Volume and pitch start at 1.0 and apply to every play.
 */
package itemsadder.block;


import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

public class SoundEffect2 {
    String soundName;
    Sound sound;
    Sound fallbackSound;
    float volume;
    float pitch;

    public SoundEffect2(String soundName, Sound fallbackSound) {
        this.fallbackSound = fallbackSound;
        this.pitch = 1.0f;
        this.volume = 1.0f;
        // A null name leaves both sound and soundName null, so only the fallback can play.
        if (soundName == null) return;

        try {
            // Enum lookup is exact, so a name that is not a constant name ends in the catch and is
            // played by its string instead.
            this.sound = Sound.valueOf(soundName);
        } catch (Exception e) {
            this.soundName = soundName;
        }
     }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void playTo(Player player, Location location) {
        this.play(player, location, SoundCategory.MASTER);
    }

    public void play(Player player, Location location, SoundCategory category) {
        if (!isValid()) return;
        // Only one sound plays per call, chosen in the order constant, raw name, fallback.
        if (this.sound != null) player.playSound(location, this.sound, category, volume, pitch);
        else if (this.soundName != null) player.playSound(location, this.soundName, category, volume, pitch);
        else if (this.fallbackSound != null) player.playSound(location, this.fallbackSound, category, volume, pitch);
    }

    public void playNearby(Location location, SoundCategory soundCategory) {
        if (!isValid()) return;
        // Passes 16 as the distance to LocationUtils.getNearbyPlayers and plays the sound to each
        // player returned.
        for (final Player player : LocationUtils.getNearbyPlayers(location, 16)) {
            play(player, location, soundCategory);
        }
    }

    public boolean isValid() {
        return sound != null || soundName != null || fallbackSound != null;
    }
}
