package itemsadder.block;

public class AttackTargetGoal extends AbstractTargetEntityGoal {
    public final int interval;
    public final boolean checkVisibility;
    public final boolean checkCanNavigate;

    protected AttackTargetGoal(AttackTargetGoalBuilder b) {
        super(b);
        this.interval = b.interval;
        this.checkVisibility = b.checkVisibility;
        this.checkCanNavigate = b.checkCanNavigate;
    }

    public static AttackTargetGoalBuilder builder() {
        return new AttackTargetGoalBuilder();
    }
}
