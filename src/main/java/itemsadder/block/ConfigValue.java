package itemsadder.block;

/**
 * A value of a consumable's "effects" section; the subclass tells the kind of effect.
 */
public abstract class ConfigValue {
}
