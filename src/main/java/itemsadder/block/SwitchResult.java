package itemsadder.block;

import org.jetbrains.annotations.Nullable;

/**
 * What switchAnimation did: whether the animation was found, whether a new model replaced the
 * old one, and that model's id.
 */
public class SwitchResult {
    public final boolean found;
    public final boolean modelChanged;
    @Nullable
    public final String newModel;

    public SwitchResult(boolean found, boolean modelChanged, @Nullable String newModel) {
        this.found = found;
        this.modelChanged = modelChanged;
        this.newModel = newModel;
    }
}
