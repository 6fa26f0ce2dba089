/*
 * Sound effect played by name at an animation keyframe. apply starts the sound and stop halts it,
 * both on the MASTER category, for players in the location's world within 64 blocks.
 */
package itemsadder.block;

import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

public class SoundEffect extends AnimationEffect {
    public String soundName;
    public float volume;
    public float pitch;

    public SoundEffect(String soundName, float volume, float pitch) {
        this.soundName = soundName;
        this.volume = volume;
        this.pitch = pitch;
    }

    @Override
    public void apply(Location location) {
        for (Player p : location.getWorld().getPlayers()) {
            if (location.distance(p.getLocation()) < 64.0d)
                p.playSound(location, this.soundName, SoundCategory.MASTER, this.volume, this.pitch);
        }
    }

    /**
     * The range is checked when stop is called, so players who have moved beyond 64 blocks since
     * the sound started are not sent the stop.
     */
    public void stop(Location location) {
        for (Player p : location.getWorld().getPlayers()) {
            if (location.distance(p.getLocation()) < 64.0d)
                p.stopSound(this.soundName, SoundCategory.MASTER);
        }
    }
}
