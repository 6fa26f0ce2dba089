package itemsadder.block;

import java.util.function.Predicate;

import lombok.Generated;

public class EatBlockGoal4 extends AbstractGoal {
    public final Predicate bukkitPredicate;

    @Generated
    protected EatBlockGoal4(EatBlockGoalBuilder b) {
        super(b);
        this.bukkitPredicate = b.bukkitPredicate;
    }

    @Generated
    public static EatBlockGoalBuilder builder() {
        return new EatBlockGoalBuilderImpl();
    }
}
