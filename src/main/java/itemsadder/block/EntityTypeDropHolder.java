package itemsadder.block;

import org.bukkit.entity.EntityType;

/**
 * Ties drop rules to an entity type, passing the ignoreSpawner flag to the base.
 */
public class EntityTypeDropHolder extends EntityDropBase {
    final EntityType entityType;

    public EntityTypeDropHolder(EntityType entityType, boolean ignoreSpawner) {
        super(ignoreSpawner);
        this.entityType = entityType;
    }

    public EntityType getType() {
        return this.entityType;
    }
}
