package itemsadder.block;

import lombok.Generated;

@Generated
final class EatBlockGoalBuilderImpl extends EatBlockGoalBuilder {
    @Generated
    EatBlockGoalBuilderImpl() {
    }

    @Generated
    protected EatBlockGoalBuilderImpl current() {
        return this;
    }

    @Override
    @Generated
    public EatBlockGoal4 build6() {
        return new EatBlockGoal4(this);
    }

    @Override
    @Generated
    protected EatBlockGoalBuilder self7() {
        return this.current();
    }

    @Override
    @Generated
    public AbstractGoal build() {
        return this.build6();
    }

    @Override
    @Generated
    protected AbstractGoalBuilder self() {
        return this.current();
    }
}
