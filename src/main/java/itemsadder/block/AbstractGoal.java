package itemsadder.block;

public abstract class AbstractGoal {
    public final int priority;
    public final boolean replaceVanilla;

    protected AbstractGoal(AbstractGoalBuilder b) {
        this.priority = b.priority;
        this.replaceVanilla = b.replaceVanilla;
    }
}
