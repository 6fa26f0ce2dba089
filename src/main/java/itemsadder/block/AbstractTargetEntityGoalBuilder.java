package itemsadder.block;

import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

/**
 * Builder of goals aimed at entities of one type, optionally narrowed by a selector.
 */
public abstract class AbstractTargetEntityGoalBuilder extends AbstractGoalBuilder {
    EntityType entityType;
    @Nullable
    TargetSelector bukkitTargetSelector;

    public AbstractTargetEntityGoalBuilder setEntityType(EntityType entityType) {
        this.entityType = entityType;
        return this.targetEntitySelf();
    }

    public AbstractTargetEntityGoalBuilder setTargetSelector(@Nullable TargetSelector targetSelector) {
        this.bukkitTargetSelector = targetSelector;
        return this.targetEntitySelf();
    }

    protected abstract AbstractTargetEntityGoalBuilder targetEntitySelf();

    public abstract AbstractTargetEntityGoal buildTargetEntityGoal();

    @Override
    public String toString() {
        return "AbstractTargetEntityGoal.AbstractTargetEntityGoalBuilder(super=" + super.toString() + ", entityType=" + this.entityType + ", bukkitTargetSelector=" + this.bukkitTargetSelector + ")";
    }
}
