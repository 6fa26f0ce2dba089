/*
 * Holds an optional level and an optional flag, where null means unset.
 */
package itemsadder.block;

import org.jetbrains.annotations.Nullable;

public class ValuePair {
    @Nullable public Integer level;
    @Nullable public Boolean enabled;

    public ValuePair(@Nullable Integer level, @Nullable Boolean enabled) {
        this.level = level;
        this.enabled = enabled;
    }

    /**
     * False only when both values are null; either one set is enough.
     */
    public boolean hasAny() {
        return this.level != null || this.enabled != null;
    }

}
