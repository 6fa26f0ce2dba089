package itemsadder.block;

import lombok.Generated;

import org.bukkit.entity.EntityType;

@Generated
public abstract class LookAtEntityGoalBuilder extends AbstractTargetEntityGoalBuilder {
    @Generated
    EntityType entityType;
    @Generated
    float range;
    @Generated
    float chance;
    @Generated
    boolean lookForward;

    @Override
    @Generated
    public LookAtEntityGoalBuilder setEntityType(EntityType entityType) {
        this.entityType = entityType;
        return this.self();
    }

    @Generated
    public LookAtEntityGoalBuilder setRange(float range) {
        this.range = range;
        return this.self();
    }

    @Generated
    public LookAtEntityGoalBuilder setChance(float chance) {
        this.chance = chance;
        return this.self();
    }

    @Generated
    public LookAtEntityGoalBuilder setLookForward(boolean lookForward) {
        this.lookForward = lookForward;
        return this.self();
    }

    @Override
    @Generated
    protected abstract LookAtEntityGoalBuilder self();

    @Override
    @Generated
    public abstract LookAtEntityGoal build();

    @Override
    public AbstractTargetEntityGoal buildTargetEntityGoal() {
        return this.build();
    }

    @Override
    protected AbstractTargetEntityGoalBuilder targetEntitySelf() {
        return this.self();
    }

    @Generated
    @Override
    public String toString() {
        return "LookAtEntityGoal.LookAtEntityGoalBuilder(super=" + super.toString() + ", entityType=" + this.entityType + ", range=" + this.range + ", chance=" + this.chance + ", lookForward=" + this.lookForward + ")";
    }
}
