/*
 * Collects the settings of one namespaced sound entry plus its playback variants. build then turns
 * each mutable SoundVariant into a SongEffect and wraps everything in a JukeboxSongConfig.
 * SoundLoader fills it through the chained setters and addVariant, and keeps only entries that end
 * up with at least one variant.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.Nullable;

public class SoundEntryBuilder {

    public final String namespace;
    public final String key;
    @Nullable private String subtitle;
    @Nullable private Boolean replace;
    @Nullable private Boolean jukeboxEnabled;
    @Nullable private Component jukeboxDescription;
    @Nullable private Integer comparatorOutput;
    /**
     * Stays null until setVariants or addVariant is called; setVariants stores the given list
     * itself, so later addVariant calls append to that caller's list.
     */
    List<SoundVariant> variants;

    public SoundEntryBuilder(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }
    public SoundEntryBuilder setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
        return this;
    }
    public SoundEntryBuilder setReplace(@Nullable Boolean replace) {
        this.replace = replace;
        return this;
    }

    public SoundEntryBuilder setVariants(List<SoundVariant> variants) {
        this.variants = variants;
        return this;
    }

    public void addVariant(SoundVariant variant) {
        if (variants ==null)
            variants = new ArrayList<>();
        variants.add(variant);
    }

    public SoundEntryBuilder setJukeboxEnabled(Boolean jukeboxEnabled) {
        this.jukeboxEnabled = jukeboxEnabled;
        return this;
    }

    public @Nullable Boolean getJukeboxEnabled(){
        return this.jukeboxEnabled;
    }


    /**
     * A null description clears the field; otherwise the text is converted to an Adventure
     * Component by ComponentConverter.
     */
    public SoundEntryBuilder setJukeboxDescription(String jukeboxDescription) {
        if (jukeboxDescription == null)
            this.jukeboxDescription = null;
        else
            this.jukeboxDescription = ComponentConverter.deserialize(jukeboxDescription);
        return this;
    }

    public SoundEntryBuilder setComparatorOutput(Integer comparatorOutput) {
        this.comparatorOutput = comparatorOutput;
        return this;
    }

    /**
     * Null variants yield an empty list rather than null, and each call builds a fresh list and a
     * new JukeboxSongConfig, so building twice gives two separate configs.
     */
    public JukeboxSongConfig build() {
        List<SongEffect> immutableVariants = new ArrayList<>();
        if (variants !=null)
            for (SoundVariant variant : variants) {
                immutableVariants.add(variant.toImmutable());
            }
        return new JukeboxSongConfig(namespace, key, subtitle, replace, jukeboxEnabled, jukeboxDescription, comparatorOutput, immutableVariants);
    }
}
