package itemsadder.block;

import lombok.Generated;

public class BreakDoorGoal2 extends AbstractGoal {

    @Generated
    protected BreakDoorGoal2(BreakDoorGoalBuilder b) {
        super(b);
    }

    @Generated
    public static BreakDoorGoalBuilder builder() {
        return new BreakDoorGoalBuilderImpl();
    }
}
