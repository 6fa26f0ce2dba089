package itemsadder.block;

import lombok.Generated;

@Generated
public abstract class BreakDoorGoalBuilder extends AbstractGoalBuilder {

    // Returns this builder as its concrete type so setters can be chained.
    @Generated
    protected abstract BreakDoorGoalBuilder self6();

    @Generated
    public abstract BreakDoorGoal2 build5();

    @Override
    @Generated
    public String toString() {
        return "BreakDoorGoal.BreakDoorGoalBuilder(super=" + super.toString() + ")";
    }

    @Override
    @Generated
    public AbstractGoal build() {
        return this.build5();
    }

    @Override
    @Generated
    protected AbstractGoalBuilder self() {
        return this.self6();
    }
}
