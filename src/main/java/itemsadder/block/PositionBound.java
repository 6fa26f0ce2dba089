package itemsadder.block;

import org.jetbrains.annotations.Nullable;

/**
 * One corner of a location range; an axis left null is not bounded.
 */
public class PositionBound {
    @Nullable
    public final Integer x;
    @Nullable
    public final Integer y;
    @Nullable
    public final Integer z;

    public PositionBound(@Nullable Integer x, @Nullable Integer y, @Nullable Integer z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
