package itemsadder.block;

import lombok.Generated;

public class FloatGoal2 extends AbstractGoal {

    @Generated
    protected FloatGoal2(FloatGoalBuilder b) {
        super(b);
    }

    @Generated
    public static FloatGoalBuilder builder() {
        return new FloatGoalBuilderImpl();
    }
}
