package itemsadder.block;

import lombok.experimental.SuperBuilder;

@SuperBuilder
public abstract class AbstractGoal {
    public final int priority;
    public final boolean replaceVanilla;
}
