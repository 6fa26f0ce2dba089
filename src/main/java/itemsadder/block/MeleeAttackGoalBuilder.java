package itemsadder.block;

import lombok.Generated;

@Generated
public abstract class MeleeAttackGoalBuilder extends AbstractGoalBuilder {
    @Generated
    double speedModifier;
    @Generated
    boolean pauseWhenIdle;

    @Generated
    public MeleeAttackGoalBuilder setSpeedModifier(double speedModifier) {
        this.speedModifier = speedModifier;
        return this.self();
    }

    @Generated
    public MeleeAttackGoalBuilder setPauseWhenIdle(boolean pauseWhenIdle) {
        this.pauseWhenIdle = pauseWhenIdle;
        return this.self();
    }

    @Override
    @Generated
    protected abstract MeleeAttackGoalBuilder self();

    @Override
    @Generated
    public abstract MeleeAttackGoal build();

    @Generated
    @Override
    public String toString() {
        return "MeleeAttackGoal.MeleeAttackGoalBuilder(super=" + super.toString() + ", speedModifier=" + this.speedModifier + ", pauseWhenIdle=" + this.pauseWhenIdle + ")";
    }
}
