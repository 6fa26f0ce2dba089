package itemsadder.block;

/**
 * play_sound: the sound played.
 */
public class NameValue extends ConfigValue {
    public final String name;

    public NameValue(String name) {
        this.name = name;
    }
}
