package itemsadder.block;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.jetbrains.annotations.Nullable;

/**
 * One custom sound event of a namespace (built by SoundEntryBuilder): its sound files and, when
 * jukeboxEnabled, the jukebox song made from it.
 */
public final class JukeboxSongConfig {
    public final String namespace;
    public final String key;
    @Nullable public final String subtitle;
    @Nullable public final Boolean replace;
    @Nullable public final Boolean jukeboxEnabled;
    @Nullable public final Component jukeboxDescription;
    @Nullable public final Integer comparatorOutput;
    public final List<SongEffect> variants;

    public JukeboxSongConfig(String namespace, String key, @Nullable String subtitle, @Nullable Boolean replace, @Nullable Boolean jukeboxEnabled, @Nullable Component jukeboxDescription, @Nullable Integer comparatorOutput, List<SongEffect> variants) {
        this.namespace = namespace;
        this.key = key;
        this.subtitle = subtitle;
        this.replace = replace;
        this.jukeboxEnabled = jukeboxEnabled;
        this.jukeboxDescription = jukeboxDescription;
        this.comparatorOutput = comparatorOutput;
        this.variants = variants;
    }

    public String namespace() {
        return namespace;
    }

    /**
     * The sound event path, the key in the namespace's sounds.json.
     */
    public String path() {
        return key;
    }

    public String getEventName() {
        return key;
    }

    public String name() {
        return namespace + ":" + key;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    @Nullable
    public Boolean getReplace() {
        return replace;
    }

    public List<SongEffect> getSounds() {
        return variants;
    }

    public List<SongEffect> effects() {
        return variants;
    }

    @Nullable
    public Component description() {
        return jukeboxDescription;
    }

    @Nullable
    public Integer comparatorOutput() {
        return comparatorOutput;
    }
}
