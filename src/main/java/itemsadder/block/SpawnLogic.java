package itemsadder.block;

import java.util.List;

import org.bukkit.entity.EntityType;

/**
 * Which natural spawns an entity populator reacts to, and how.
 */
public class SpawnLogic {
    public final SpawnMethod method;
    public final List<EntityType> types;

    public SpawnLogic(SpawnMethod method, List<EntityType> types) {
        this.method = method;
        this.types = types;
    }
}
