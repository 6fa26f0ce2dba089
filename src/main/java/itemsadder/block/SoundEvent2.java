package itemsadder.block;

import org.bukkit.Location;
import org.bukkit.SoundCategory;

/**
 * A sound an animation plays: key, category, volume, pitch and the lowest volume it fades to.
 */
public class SoundEvent2 {
    public final String sound;
    public final SoundCategory category;
    public final float volume;
    public final float pitch;
    public final float minVolume;

    public SoundEvent2(String sound, SoundCategory category, float volume, float pitch, float minVolume) {
        this.sound = sound;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
        this.minVolume = minVolume;
    }

    public void play(Location location) {
        SoundPlayer.playSound(location, sound, category, Math.max(volume, minVolume), pitch);
    }
}
