package itemsadder.block;

import lombok.Generated;

@Generated
final class AvoidEntityGoalBuilderImpl extends AvoidEntityGoalBuilder {
    @Generated
    AvoidEntityGoalBuilderImpl() {
    }

    @Generated
    protected AvoidEntityGoalBuilderImpl current() {
        return this;
    }

    @Override
    @Generated
    public AvoidEntityGoal2 build3() {
        return new AvoidEntityGoal2(this);
    }

    @Override
    @Generated
    protected AvoidEntityGoalBuilder self4() {
        return this.current();
    }

    @Override
    @Generated
    public AbstractTargetEntityGoal buildTargetEntityGoal() {
        return this.build3();
    }

    @Override
    @Generated
    protected AbstractTargetEntityGoalBuilder targetEntitySelf() {
        return this.current();
    }

    @Override
    @Generated
    public AbstractGoal build() {
        return this.build3();
    }

    @Override
    @Generated
    protected AbstractGoalBuilder self() {
        return this.current();
    }
}
