package itemsadder.block;

import lombok.Generated;

@Generated
public abstract class AvoidSunGoalBuilder extends AbstractGoalBuilder {
    // Returns this builder as its concrete type so setters can be chained.
    @Generated
    protected abstract AvoidSunGoalBuilder self5();

    @Generated
    public abstract AvoidSunGoal build4();

    @Override
    @Generated
    public String toString() {
        return "AvoidSunGoal.AvoidSunGoalBuilder(super=" + super.toString() + ")";
    }

    @Override
    @Generated
    public AbstractGoal build() {
        return this.build4();
    }

    @Override
    @Generated
    protected AbstractGoalBuilder self() {
        return this.self5();
    }
}
