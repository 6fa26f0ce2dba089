package itemsadder.block;

/**
 * Builder of the settings every goal has: its priority and whether it replaces the mob's own
 * goals of its kind.
 */
public abstract class AbstractGoalBuilder {
    int priority;
    boolean replaceVanilla;

    public AbstractGoalBuilder setPriority(int priority) {
        this.priority = priority;
        return this.self();
    }

    public AbstractGoalBuilder setReplaceVanilla(boolean replaceVanilla) {
        this.replaceVanilla = replaceVanilla;
        return this.self();
    }

    protected abstract AbstractGoalBuilder self();

    public abstract AbstractGoal build();

    @Override
    public String toString() {
        return "AbstractGoal.AbstractGoalBuilder(priority=" + this.priority + ", replaceVanilla=" + this.replaceVanilla + ")";
    }
}
