package itemsadder.block;

import lombok.Generated;

public class AvoidSunGoal extends AbstractGoal {
    @Generated
    protected AvoidSunGoal(AvoidSunGoalBuilder builder) {
        super(builder);
    }

    @Generated
    public static AvoidSunGoalBuilder builder() {
        return new AvoidSunGoalBuilderImpl();
    }
}
