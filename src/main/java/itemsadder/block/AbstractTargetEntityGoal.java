package itemsadder.block;

import lombok.experimental.SuperBuilder;

import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

@SuperBuilder
public abstract class AbstractTargetEntityGoal extends AbstractGoal {
    public final EntityType entityType;
    /**
     * Null means no extra filter.
     */
    @Nullable
    public final TargetSelector bukkitTargetSelector;
}
