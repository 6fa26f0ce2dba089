package itemsadder.block;

import lombok.Generated;

import org.jetbrains.annotations.Nullable;

public class HurtByTargetGoal extends AbstractGoal {

    @Nullable
    public final HurtByTargetEntry[] ignoreDamageFrom;
    @Nullable
    public final HurtByTargetEntry[] alertOthers;

    @Generated
    protected HurtByTargetGoal(HurtByTargetGoalBuilder builder) {
        super(builder);
        ignoreDamageFrom = builder.ignoreDamageFrom;
        alertOthers = builder.alertOthers;
    }

    @Generated
    public static HurtByTargetGoalBuilder builder() {
        return new HurtByTargetGoalBuilderImpl();
    }

}
