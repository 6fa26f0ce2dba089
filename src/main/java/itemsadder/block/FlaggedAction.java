package itemsadder.block;

/**
 * Base for item actions that carry a single boolean flag.
 */
public abstract class FlaggedAction extends ItemAction {
    /**
     * Set once at construction and public, so it can be read but never reassigned.
     */
    public final boolean enabled;

    public FlaggedAction(boolean enabled) {
        this.enabled = enabled;
    }
}
