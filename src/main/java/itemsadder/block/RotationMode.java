/*
 * Rotation modes read from the model JSON by their lowercase string. Unknown values, null
 * included, fall back to PRECISE, and toString returns the JSON string.
 */
package itemsadder.block;

public enum RotationMode {
    SMOOTH("smooth"),
    PRECISE("precise");

    private final String value;

    RotationMode(String value) {
        this.value = value;
    }

    public static RotationMode fromValue(String value) {
        for (RotationMode r : values())
            if (r.value.equals(value))
                return r;
        return PRECISE;
    }

    @Override
    public String toString() {
        return value;
    }
}
