package itemsadder.block;

/**
 * Builder of AttackTargetGoal.
 */
public class AttackTargetGoalBuilder extends AbstractTargetEntityGoalBuilder {
    int interval;
    boolean checkVisibility;
    boolean checkCanNavigate;

    AttackTargetGoalBuilder() {
    }

    public AttackTargetGoalBuilder setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public AttackTargetGoalBuilder setCheckVisibility(boolean checkVisibility) {
        this.checkVisibility = checkVisibility;
        return this;
    }

    public AttackTargetGoalBuilder setCheckCanNavigate(boolean checkCanNavigate) {
        this.checkCanNavigate = checkCanNavigate;
        return this;
    }

    public AttackTargetGoal buildAttack() {
        return new AttackTargetGoal(this);
    }

    @Override
    protected AttackTargetGoalBuilder self() {
        return this;
    }

    @Override
    protected AttackTargetGoalBuilder targetEntitySelf() {
        return this;
    }

    @Override
    public AbstractGoal build() {
        return buildAttack();
    }

    @Override
    public AbstractTargetEntityGoal buildTargetEntityGoal() {
        return buildAttack();
    }

    @Override
    public String toString() {
        return "AttackTargetGoal.AttackTargetGoalBuilder(super=" + super.toString() + ", interval=" + this.interval + ", checkVisibility=" + this.checkVisibility + ", checkCanNavigate=" + this.checkCanNavigate + ")";
    }
}
