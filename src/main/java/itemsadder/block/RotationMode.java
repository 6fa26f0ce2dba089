package itemsadder.block;

public enum RotationMode {
    SMOOTH("smooth"),
    PRECISE("precise");

    private final String str;

    RotationMode(String str) {
        this.str = str;
    }

    /**
     * Unknown or null values fall back to PRECISE, so a typo in the model JSON never throws.
     */
    public static RotationMode fromValue(String value) {
        for (RotationMode r : values())
            if (r.str.equals(value))
                return r;
        return PRECISE;
    }

    @Override
    public String toString() {
        return str;
    }
}
