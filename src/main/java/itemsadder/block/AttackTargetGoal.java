/*
 * Settings for an attack-target goal. The interval and the visibility and navigation flags are
 * copied from a filled builder, and builder() returns a fresh, empty builder on every call.
 */
package itemsadder.block;

public class AttackTargetGoal extends AbstractTargetEntityGoal {
    public final int interval;
    public final boolean checkVisibility;
    public final boolean checkCanNavigate;

    protected AttackTargetGoal(AttackTargetGoalBuilder builder) {
        super(builder);
        this.interval = builder.interval;
        this.checkVisibility = builder.checkVisibility;
        this.checkCanNavigate = builder.checkCanNavigate;
    }

    public static AttackTargetGoalBuilder builder() {
        return new AttackTargetGoalBuilder();
    }
}
