package itemsadder.block;

import lombok.Generated;

public class MeleeAttackGoal extends AbstractGoal {

    public final double speedModifier;
    public final boolean pauseWhenIdle;

    @Generated
    protected MeleeAttackGoal(MeleeAttackGoalBuilder builder) {
        super(builder);
        speedModifier = builder.speedModifier;
        pauseWhenIdle = builder.pauseWhenIdle;
    }

    @Generated
    public static MeleeAttackGoalBuilder builder() {
        return new MeleeAttackGoalBuilderImpl();
    }

}
