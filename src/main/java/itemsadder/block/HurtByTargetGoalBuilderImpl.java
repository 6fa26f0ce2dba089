package itemsadder.block;

import lombok.Generated;

@Generated
final class HurtByTargetGoalBuilderImpl extends HurtByTargetGoalBuilder {
    @Generated
    HurtByTargetGoalBuilderImpl() {
    }

    @Generated
    @Override
    protected HurtByTargetGoalBuilderImpl self() {
        return this;
    }

    @Generated
    @Override
    public HurtByTargetGoal build() {
        return new HurtByTargetGoal(this);
    }
}
