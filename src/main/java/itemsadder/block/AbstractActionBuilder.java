package itemsadder.block;

/**
 * Builder of the entity event actions checked by permission.
 */
public abstract class AbstractActionBuilder extends AbstractEventActionBuilder {
    @Override
    protected abstract AbstractActionBuilder self();

    @Override
    public abstract PermissionGate build();
}
