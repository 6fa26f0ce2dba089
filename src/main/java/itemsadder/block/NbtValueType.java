package itemsadder.block;

/**
 * The scalar NBT types a configured value can be compared as.
 */
public enum NbtValueType {
    String,
    Int,
    Double,
    Float,
    Byte,
    Short;

    /**
     * Finds the type by its name in any case, e.g. "int" or "Int".
     */
    public static NbtValueType parse(java.lang.String name) {
        for (NbtValueType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown NBT type: " + name);
    }
}
