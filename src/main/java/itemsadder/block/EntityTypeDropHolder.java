package itemsadder.block;

import org.bukkit.entity.EntityType;

/**
 * Ties drop rules to an entity type, passing the egg-only flag to the base.
 */
public class EntityTypeDropHolder extends EntityDropBase {
    final EntityType entityType;

    public EntityTypeDropHolder(EntityType entityType, boolean useOnlyPlayerHatchEggs) {
        super(useOnlyPlayerHatchEggs);
        this.entityType = entityType;
    }

    public EntityType getType() {
        return this.entityType;
    }
}
