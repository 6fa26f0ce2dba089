package itemsadder.block;

/**
 * An entity event action checked against the acting entity's permission.
 */
public abstract class PermissionGate extends AbstractEventAction {
    protected PermissionGate(AbstractEventActionBuilder builder) {
        super(builder);
    }
}
