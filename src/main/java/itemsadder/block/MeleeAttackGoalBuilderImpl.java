package itemsadder.block;

import lombok.Generated;

@Generated
final class MeleeAttackGoalBuilderImpl extends MeleeAttackGoalBuilder {
    @Generated
    MeleeAttackGoalBuilderImpl() {
    }

    @Generated
    @Override
    protected MeleeAttackGoalBuilderImpl self() {
        return this;
    }

    @Generated
    @Override
    public MeleeAttackGoal build() {
        return new MeleeAttackGoal(this);
    }
}
