/*
 * Mutable settings for one playable sound file: the resource name, the resolved file and optional
 * playback values, where null means the value was not set. Setters return the same instance for
 * chaining, and toImmutable copies the current values into a SongEffect for
 * SoundEntryBuilder.build.
 */
package itemsadder.block;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class SoundVariant {
    /**
     * Resource path without a trailing ".ogg", as SoundLoader.createVariant passes it in.
     */
    public String name;
    /**
     * The .ogg file found on disk; SoundLoader also uses it as the key of its duration caches.
     */
    public File file;
    @Nullable public Float volume;
    @Nullable public Float pitch;
    @Nullable public Integer weight;
    @Nullable public Boolean stream;
    @Nullable public Integer attenuationDistance;
    @Nullable public Boolean preload;
    /**
     * Null or 0 makes SoundLoader.resolveVariantDuration look the length up, after which it may
     * hold a measured value, a cached one or the fixed 1337.
     */
    @Nullable public Float durationSeconds;
    @Nullable public Integer bitrateQuality;
    @Nullable public Boolean mono;

    /**
     * Leaves every optional setting null.
     */
    public SoundVariant(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public SoundVariant(String name, File file, @Nullable Float volume, @Nullable Float pitch, @Nullable Integer weight, @Nullable Boolean stream, @Nullable Integer attenuationDistance, @Nullable Boolean preload, @Nullable Float durationSeconds, @Nullable Integer bitrateQuality, @Nullable Boolean mono) {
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

    public SoundVariant setVolume(@Nullable Float volume) {
        this.volume = volume;
        return this;
    }

    public SoundVariant setPitch(@Nullable Float pitch) {
        this.pitch = pitch;
        return this;
    }

    public SoundVariant setWeight(@Nullable Integer weight) {
        this.weight = weight;
        return this;
    }

    public SoundVariant setStream(@Nullable Boolean stream) {
        this.stream = stream;
        return this;
    }

    public SoundVariant setAttenuationDistance(@Nullable Integer attenuationDistance) {
        this.attenuationDistance = attenuationDistance;
        return this;
    }

    public SoundVariant setPreload(@Nullable Boolean preload) {
        this.preload = preload;
        return this;
    }

    public SoundVariant setDurationSeconds(@Nullable Float durationSeconds) {
        this.durationSeconds = durationSeconds;
        return this;
    }

    public SoundVariant setBitrateQuality(@Nullable Integer bitrateQuality) {
        this.bitrateQuality = bitrateQuality;
        return this;
    }

    public SoundVariant setMono(@Nullable Boolean mono) {
        this.mono = mono;
        return this;
    }

    /**
     * The SongEffect receives the field values as they are now; later setter calls on this variant
     * do not change an effect already built.
     */
    public SongEffect toImmutable() {
        return new SongEffect(name, file, volume, pitch, weight, stream, attenuationDistance, preload, durationSeconds, bitrateQuality, mono);
    }
}
