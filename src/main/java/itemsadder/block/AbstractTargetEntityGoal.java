package itemsadder.block;

import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTargetEntityGoal extends AbstractGoal {
    public final EntityType entityType;
    /**
     * Null means no extra filter.
     */
    @Nullable
    public final TargetSelector bukkitTargetSelector;

    protected AbstractTargetEntityGoal(AbstractTargetEntityGoalBuilder b) {
        super(b);
        this.entityType = b.entityType;
        this.bukkitTargetSelector = b.bukkitTargetSelector;
    }
}
