/*
 * Base type for animation keyframe effects that act at a world location.
 */
package itemsadder.block;

import org.bukkit.Location;

public abstract class AnimationEffect {
    public abstract void apply(Location location);
}
