/*
 * Extends the goal base with an entity type and an optional target selector, both copied from the
 * builder; the selector may be null.
 */
package itemsadder.block;

import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTargetEntityGoal extends AbstractGoal {
    public final EntityType entityType;
    @Nullable
    public final TargetSelector bukkitTargetSelector;

    protected AbstractTargetEntityGoal(AbstractTargetEntityGoalBuilder builder) {
        super(builder);
        this.entityType = builder.entityType;
        this.bukkitTargetSelector = builder.bukkitTargetSelector;
    }
}
