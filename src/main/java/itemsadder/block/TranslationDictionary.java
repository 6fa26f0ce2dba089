package itemsadder.block;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import org.jetbrains.annotations.Nullable;

/**
 * The "dictionary" entries of the content files: a name or lore line that is a dictionary key is
 * shown as its text, in the configured dictionaries language when there is one, else in English.
 */
public class TranslationDictionary {
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> translations = new HashMap<>();

    public void addDefault(String key, String text) {
        this.defaults.put(key, text);
    }

    public void addTranslation(String key, String text) {
        this.translations.put(key, text);
    }

    public void clear() {
        this.defaults.clear();
        this.translations.clear();
    }

    public boolean contains(String key) {
        return this.translations.containsKey(key) || this.defaults.containsKey(key);
    }

    @Nullable
    private String text(String key) {
        String text = this.translations.get(key);
        return text != null ? text : this.defaults.get(key);
    }

    /** The entry's text as a component, or null for an unknown key. */
    @Nullable
    public Component get(String key) {
        String text = this.text(key);
        return text == null ? null : ComponentConverter.toComponent(text);
    }

    /** A name: the dictionary text when the value is a key, the value itself otherwise. */
    public Component toComponent(String value) {
        String text = this.text(value);
        return ComponentConverter.toComponent(text != null ? text : value).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }

    public Component toLoreComponent(String line) {
        return this.toComponent(line);
    }
}
