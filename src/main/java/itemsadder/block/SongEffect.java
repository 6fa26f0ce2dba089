package itemsadder.block;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * Settings of one sound file, fixed when built by SoundVariant.toImmutable. Null means unset.
 */
public final class SongEffect {
    private final String name;
    private final File file;
    @Nullable private final Float volume;
    @Nullable private final Float pitch;
    @Nullable private final Integer weight;
    @Nullable private final Boolean stream;
    @Nullable private final Integer attenuationDistance;
    @Nullable private final Boolean preload;
    @Nullable private final Float durationSeconds;
    @Nullable private final Integer bitrateQuality;
    @Nullable private final Boolean mono;

    public SongEffect(String name, File file, @Nullable Float volume, @Nullable Float pitch, @Nullable Integer weight, @Nullable Boolean stream, @Nullable Integer attenuationDistance, @Nullable Boolean preload, @Nullable Float durationSeconds, @Nullable Integer bitrateQuality, @Nullable Boolean mono) {
        this.name = name;
        this.file = file;
        this.volume = volume;
        this.pitch = pitch;
        this.weight = weight;
        this.stream = stream;
        this.attenuationDistance = attenuationDistance;
        this.preload = preload;
        this.durationSeconds = durationSeconds;
        this.bitrateQuality = bitrateQuality;
        this.mono = mono;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    @Nullable
    public Float getVolume() {
        return volume;
    }

    @Nullable
    public Float getPitch() {
        return pitch;
    }

    @Nullable
    public Integer getWeight() {
        return weight;
    }

    @Nullable
    public Boolean getStream() {
        return stream;
    }

    @Nullable
    public Integer getAttenuationDistance() {
        return attenuationDistance;
    }

    @Nullable
    public Boolean getPreload() {
        return preload;
    }

    /**
     * Length in seconds, or null when not configured.
     */
    @Nullable
    public Float duration() {
        return durationSeconds;
    }

    @Nullable
    public Integer getBitrateQuality() {
        return bitrateQuality;
    }

    @Nullable
    public Boolean getMono() {
        return mono;
    }
}
