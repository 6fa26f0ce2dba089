package itemsadder.block;

/**
 * clear_all_status_effects: no value.
 */
public class EmptyValue extends ConfigValue {
}
