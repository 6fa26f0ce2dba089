package itemsadder.block;

import org.bukkit.Location;
import org.jetbrains.annotations.Nullable;

/**
 * Block coordinates between a lower and an upper bound, per axis.
 */
public class LocationRange {
    public final PositionBound min;
    public final PositionBound max;

    public LocationRange(PositionBound min, PositionBound max) {
        this.min = min;
        this.max = max;
    }

    public boolean contains(Location location) {
        return within(location.getBlockX(), min.x, max.x)
                && within(location.getBlockY(), min.y, max.y)
                && within(location.getBlockZ(), min.z, max.z);
    }

    private static boolean within(int value, @Nullable Integer low, @Nullable Integer high) {
        return (low == null || value >= low) && (high == null || value <= high);
    }
}
