package itemsadder.block;

import lombok.Generated;

@Generated
final class FloatGoalBuilderImpl extends FloatGoalBuilder {
    @Generated
    FloatGoalBuilderImpl() {
    }

    @Generated
    protected FloatGoalBuilderImpl current() {
        return this;
    }

    @Override
    @Generated
    public FloatGoal2 build7() {
        return new FloatGoal2(this);
    }

    @Override
    @Generated
    protected FloatGoalBuilder self8() {
        return this.current();
    }

    @Override
    @Generated
    public AbstractGoal build() {
        return this.build7();
    }

    @Override
    @Generated
    protected AbstractGoalBuilder self() {
        return this.current();
    }
}
