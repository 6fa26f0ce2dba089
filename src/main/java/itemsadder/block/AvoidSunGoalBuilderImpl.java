package itemsadder.block;

import lombok.Generated;

@Generated
final class AvoidSunGoalBuilderImpl extends AvoidSunGoalBuilder {
    @Generated
    AvoidSunGoalBuilderImpl() {
    }

    @Generated
    protected AvoidSunGoalBuilderImpl current() {
        return this;
    }

    @Override
    @Generated
    public AvoidSunGoal build4() {
        return new AvoidSunGoal(this);
    }

    @Override
    @Generated
    protected AvoidSunGoalBuilder self5() {
        return this.current();
    }

    @Override
    @Generated
    public AbstractGoal build() {
        return this.build4();
    }

    @Override
    @Generated
    protected AbstractGoalBuilder self() {
        return this.current();
    }
}
