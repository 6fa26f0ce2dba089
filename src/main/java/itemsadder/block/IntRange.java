package itemsadder.block;

/**
 * Whole numbers from min to max, both included.
 */
public class IntRange {
    public final int min;
    public final int max;

    public IntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public boolean contains(int value) {
        return value >= min && value <= max;
    }
}
