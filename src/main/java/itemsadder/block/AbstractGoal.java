/*
 * Base class for goal settings that copies the priority and the replace-vanilla flag from a
 * builder once, at construction.
 */
package itemsadder.block;

public abstract class AbstractGoal {
    public final int priority;
    public final boolean replaceVanilla;

    protected AbstractGoal(AbstractGoalBuilder builder) {
        this.priority = builder.priority;
        this.replaceVanilla = builder.replaceVanilla;
    }
}
