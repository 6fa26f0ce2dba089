package itemsadder.block;

import lombok.Generated;

@Generated
final class LookAtEntityGoalBuilderImpl extends LookAtEntityGoalBuilder {
    @Generated
    LookAtEntityGoalBuilderImpl() {
    }

    @Generated
    @Override
    protected LookAtEntityGoalBuilderImpl self() {
        return this;
    }

    @Generated
    @Override
    public LookAtEntityGoal build() {
        return new LookAtEntityGoal(this);
    }
}
