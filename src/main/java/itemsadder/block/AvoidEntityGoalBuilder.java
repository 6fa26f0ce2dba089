package itemsadder.block;

import lombok.Generated;

@Generated
public abstract class AvoidEntityGoalBuilder extends AbstractTargetEntityGoalBuilder {

    @Generated float maxDistance;
    @Generated double walkSpeedModifier;
    @Generated double sprintSpeedModifier;

    @Generated
    public AvoidEntityGoalBuilder setMaxDistance(final float maxDistance) {
        this.maxDistance = maxDistance;
        return this.self4();
    }

    @Generated
    public AvoidEntityGoalBuilder setWalkSpeedModifier(final double walkSpeedModifier) {
        this.walkSpeedModifier = walkSpeedModifier;
        return this.self4();
    }

    @Generated
    public AvoidEntityGoalBuilder setSprintSpeedModifier(final double sprintSpeedModifier) {
        this.sprintSpeedModifier = sprintSpeedModifier;
        return this.self4();
    }

    // Returns this builder as its concrete type so setters can be chained.
    @Generated
    protected abstract AvoidEntityGoalBuilder self4();

    @Generated
    public abstract AvoidEntityGoal2 build3();

    @Override
    @Generated
    public String toString() {
        return "AvoidEntityGoal.AvoidEntityGoalBuilder(super=" + super.toString() + ", maxDistance=" + this.maxDistance + ", walkSpeedModifier=" + this.walkSpeedModifier + ", sprintSpeedModifier=" + this.sprintSpeedModifier + ")";
    }

    // The parent builders' self and build methods delegate to this level's.
    @Override
    @Generated
    public AbstractTargetEntityGoal buildTargetEntityGoal() {
        return this.build3();
    }

    @Override
    @Generated
    protected AbstractTargetEntityGoalBuilder targetEntitySelf() {
        return this.self4();
    }

    @Override
    @Generated
    public AbstractGoal build() {
        return this.build3();
    }

    @Override
    @Generated
    protected AbstractGoalBuilder self() {
        return this.self4();
    }
}
