// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.commands;

public class CommandSourceStack {
    public final CommandSource source;
    /** The same source under the name the obfuscated callers read. */
    public final CommandSource d;

    public CommandSourceStack(CommandSource source) {
        this.source = source;
        this.d = source;
    }

    public CommandSourceStack withSource(CommandSource source) { return new CommandSourceStack(source); }
}
