package itemsadder.block;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Slime;

/**
 * Sets the size of a slime used as a raised seat.
 */
public final class SlimeSizeHolder {
    public static void setSize(Entity entity, int size) {
        if (entity instanceof Slime slime) {
            slime.setSize(Math.max(1, size));
        }
    }
}
