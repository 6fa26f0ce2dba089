package itemsadder.block;

import lombok.Generated;

import org.bukkit.entity.EntityType;

public class LookAtEntityGoal extends AbstractTargetEntityGoal {

    public final EntityType entityType;
    public final float range;
    public final float chance;
    public final boolean lookForward;

    @Generated
    protected LookAtEntityGoal(LookAtEntityGoalBuilder builder) {
        super(builder);
        entityType = builder.entityType;
        range = builder.range;
        chance = builder.chance;
        lookForward = builder.lookForward;
    }

    @Generated
    public static LookAtEntityGoalBuilder builder() {
        return new LookAtEntityGoalBuilderImpl();
    }

}
