/*
 * Bone roles as written in the model JSON. fromValue maps a JSON string to its role, and the
 * predicates group roles by how they attach to the player or to items.
 */
package itemsadder.block;

public enum BoneType {
    NORMAL("normal"),
    HEAD("head"),
    HAT_PIVOT("hatPivot"),
    LEFT_HAND_PIVOT("leftHandPivot"),
    RIGHT_HAND_PIVOT("rightHandPivot"),
    MOUNT_PIVOT("mount"),
    LOCATOR_PIVOT("locator");

    private final String value;

    BoneType(String value) {
        this.value = value;
    }

    /**
     * Unknown strings give NORMAL. So does null, because equals is called on the constant's own
     * string and returns false for null.
     */
    public static BoneType fromValue(String value) {
        for (BoneType type : values())
            if (type.value.equals(value)) return type;
        return NORMAL;
    }

    @Override
    public String toString() {
        return value;
    }

    public boolean isHeadAttached() { return this == HEAD || this == HAT_PIVOT; }
    /**
     * True only for NORMAL and HEAD. EntityModel allocates an item model id only for these bones
     * and gives every pivot and locator bone -1.
     */
    public boolean isItemAttachable() {
        return this != MOUNT_PIVOT
                && this != LEFT_HAND_PIVOT
                && this != RIGHT_HAND_PIVOT
                && this != HAT_PIVOT
                && this != LOCATOR_PIVOT;
    }
    public boolean isHandOrHatPivot() { return this == LEFT_HAND_PIVOT || this == RIGHT_HAND_PIVOT || this == HAT_PIVOT; }
}
