package itemsadder.block;

import java.util.Arrays;

import lombok.Generated;

import org.jetbrains.annotations.Nullable;

@Generated
public abstract class HurtByTargetGoalBuilder extends AbstractGoalBuilder {
    @Generated
    HurtByTargetEntry[] ignoreDamageFrom;
    @Generated
    HurtByTargetEntry[] alertOthers;

    @Generated
    public HurtByTargetGoalBuilder setIgnoreDamageFrom(@Nullable HurtByTargetEntry[] ignoreDamageFrom) {
        this.ignoreDamageFrom = ignoreDamageFrom;
        return this.self();
    }

    @Generated
    public HurtByTargetGoalBuilder setAlertOthers(@Nullable HurtByTargetEntry[] alertOthers) {
        this.alertOthers = alertOthers;
        return this.self();
    }

    @Override
    @Generated
    protected abstract HurtByTargetGoalBuilder self();

    @Override
    @Generated
    public abstract HurtByTargetGoal build();

    @Generated
    @Override
    public String toString() {
        return "HurtByTargetGoal.HurtByTargetGoalBuilder(super=" + super.toString() + ", ignoreDamageFromEntities=" + Arrays.deepToString(this.ignoreDamageFrom) + ", alertOthersBukkitTypes=" + Arrays.deepToString(this.alertOthers) + ")";
    }
}
