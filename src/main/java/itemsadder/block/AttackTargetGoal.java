package itemsadder.block;

import lombok.experimental.SuperBuilder;

@SuperBuilder
public class AttackTargetGoal extends AbstractTargetEntityGoal {
    public final int interval;
    public final boolean checkVisibility;
    public final boolean checkCanNavigate;
}
