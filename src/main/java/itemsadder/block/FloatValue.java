package itemsadder.block;

/**
 * teleport_randomly: the diameter of the teleport area.
 */
public class FloatValue extends ConfigValue {
    public final float diameter;

    public FloatValue(float diameter) {
        this.diameter = diameter;
    }
}
