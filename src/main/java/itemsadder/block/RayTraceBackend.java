/*
 * Block queries that each server-version class implements: the point where a ray hits, or null on
 * a miss, and how the blocks inside an entity's box or a given area are classified.
 */
package itemsadder.block;

import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

public interface RayTraceBackend {
    @Nullable
    Vector raycast(Location start, Location end, boolean ignoreNonCollisions);

    BlockTraceResult checkEntity(Entity entity, HashSet blocks);

    BlockTraceResult checkArea(Object nmsEntity, Object pos1, Object pos2, HashSet blocks);
}
