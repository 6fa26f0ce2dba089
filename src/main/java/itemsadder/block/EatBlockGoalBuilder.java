package itemsadder.block;

import java.util.function.Predicate;

import lombok.Generated;

@Generated
public abstract class EatBlockGoalBuilder extends AbstractGoalBuilder {
    @Generated Predicate bukkitPredicate;

    @Generated
    public EatBlockGoalBuilder setBukkitPredicate(final Predicate bukkitPredicate) {
        this.bukkitPredicate = bukkitPredicate;
        return this.self7();
    }

    // Returns this builder as its concrete type so setters can be chained.
    @Generated
    protected abstract EatBlockGoalBuilder self7();

    @Generated
    public abstract EatBlockGoal4 build6();

    @Override
    @Generated
    public String toString() {
        return "EatBlockGoal.EatBlockGoalBuilder(super=" + super.toString() + ", bukkitPredicate=" + this.bukkitPredicate + ")";
    }

    @Override
    @Generated
    public AbstractGoal build() {
        return this.build6();
    }

    @Override
    @Generated
    protected AbstractGoalBuilder self() {
        return this.self7();
    }
}
