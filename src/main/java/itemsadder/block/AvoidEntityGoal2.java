package itemsadder.block;

import lombok.Generated;

public class AvoidEntityGoal2 extends AbstractTargetEntityGoal {

    public final float maxDistance;
    public final double walkSpeedModifier;
    public final double sprintSpeedModifier;

    @Generated
    protected AvoidEntityGoal2(AvoidEntityGoalBuilder b) {
        super(b);
        this.maxDistance = b.maxDistance;
        this.walkSpeedModifier = b.walkSpeedModifier;
        this.sprintSpeedModifier = b.sprintSpeedModifier;
    }

    @Generated
    public static AvoidEntityGoalBuilder builder() {
        return new AvoidEntityGoalBuilderImpl();
    }
}
