/*
 * Names the animation roles a model can have and maps each to its lowercase config key, with OTHER
 * as the fallback for unknown or null strings.
 */
package itemsadder.block;

import org.jetbrains.annotations.Nullable;

public enum AnimationType {
    OTHER("other"),
    IDLE("idle"),
    IDLE_ANGRY("idle_angry"),
    WALK("walk"),
    WALK_ANGRY("walk_angry"),
    JUMP("jump"),
    ATTACK("attack"),
    DEATH("death"),
    FLY("fly"),
    SNEAK("sneak"),
    SNEAK_WALK("sneak_walk");



    private final String value;

    private AnimationType(String value) {
        this.value = value;
    }

    /**
     * Uses an exact, case-sensitive match against each key, so "Walk" gives OTHER.
     */
    public static AnimationType fromString(@Nullable String str) {
        if (str == null) return OTHER;
        for (AnimationType type : values()) {
            if (type.value.equals(str)) {
                return type;
            }
        }
        return OTHER; // Default
    }
    
    @Override
    public String toString() {
        return value;
    }
}
