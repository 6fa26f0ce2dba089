package itemsadder.block;

import lombok.Generated;

@Generated
public abstract class FloatGoalBuilder extends AbstractGoalBuilder {

    // Returns this builder as its concrete type so setters can be chained.
    @Generated
    protected abstract FloatGoalBuilder self8();

    @Generated
    public abstract FloatGoal2 build7();

    @Override
    @Generated
    public String toString() {
        return "FloatGoal.FloatGoalBuilder(super=" + super.toString() + ")";
    }

    @Override
    @Generated
    public AbstractGoal build() {
        return this.build7();
    }

    @Override
    @Generated
    protected AbstractGoalBuilder self() {
        return this.self8();
    }
}
