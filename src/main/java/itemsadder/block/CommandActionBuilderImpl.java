package itemsadder.block;

/**
 * The concrete builder CommandAction.newBuilder gives.
 */
final class CommandActionBuilderImpl extends CommandActionBuilder {
    @Override
    protected CommandActionBuilderImpl self2() {
        return this;
    }

    @Override
    public CommandAction build2() {
        return new CommandAction(this);
    }
}
