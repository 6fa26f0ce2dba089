package itemsadder.block;

import lombok.Generated;

@Generated
final class BreakDoorGoalBuilderImpl extends BreakDoorGoalBuilder {
    @Generated
    BreakDoorGoalBuilderImpl() {
    }

    @Generated
    protected BreakDoorGoalBuilderImpl current() {
        return this;
    }

    @Override
    @Generated
    public BreakDoorGoal2 build5() {
        return new BreakDoorGoal2(this);
    }

    @Override
    @Generated
    protected BreakDoorGoalBuilder self6() {
        return this.current();
    }

    @Override
    @Generated
    public AbstractGoal build() {
        return this.build5();
    }

    @Override
    @Generated
    protected AbstractGoalBuilder self() {
        return this.current();
    }
}
