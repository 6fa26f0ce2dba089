package itemsadder.block;

import org.jetbrains.annotations.Nullable;

/**
 * Builder of CommandAction (the execute_command entity action).
 */
public abstract class CommandActionBuilder extends AbstractEntityEventActionBuilder {
    String command;
    /** Run through the console sender, with the output checked (flow conditions). */
    boolean asConsole;
    /** No output echoed. */
    boolean silent;
    /** The action succeeds when the command output contains this text. */
    @Nullable String successText;

    public CommandActionBuilder command(String command) {
        this.command = command;
        return this;
    }

    public CommandActionBuilder asConsole(boolean asConsole) {
        this.asConsole = asConsole;
        return this;
    }

    public CommandActionBuilder silent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public CommandActionBuilder successIfMessageContains(@Nullable String text) {
        this.successText = text;
        return this;
    }

    public CommandActionBuilder permission(@Nullable String permission) {
        this.setPermission(permission);
        return this;
    }

    public CommandActionBuilder delay(@Nullable Long delay) {
        this.setDelay(delay);
        return this;
    }

    public CommandActionBuilder flowModifier(@Nullable FlowModifier flowModifier) {
        this.setFlowModifier(flowModifier);
        return this;
    }

    @Override
    public AbstractRecipeComponent build() {
        return this.build2();
    }

    public CommandActionBuilder name(String name) {
        this.setKey(name);
        return this;
    }
}
