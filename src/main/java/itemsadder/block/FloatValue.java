package itemsadder.block;

/**
 * teleport_randomly: the diameter of the teleport area.
 */
public class FloatValue extends ConfigValue {
    public final float amount;

    public FloatValue(float amount) {
        this.amount = amount;
    }
}
