// Stand-in for Denizen (com.denizenscript): the base of script commands.
package com.denizenscript.denizencore.scripts.commands;

import com.denizenscript.denizencore.exceptions.InvalidArgumentsException;
import com.denizenscript.denizencore.scripts.ScriptEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractCommand {
    private String name;
    private String syntax;
    public int minimumArguments;
    public int maximumArguments;
    public boolean isProcedural;
    public boolean allowedDynamicPrefixes;

    public static class TabCompletionsBuilder {
        public final List<String> completions = new ArrayList<>();

        public void add(Collection<String> values) {
            completions.addAll(values);
        }
    }

    public abstract void parseArgs(ScriptEntry scriptEntry) throws InvalidArgumentsException;

    public abstract void execute(ScriptEntry scriptEntry);

    public void addCustomTabCompletions(TabCompletionsBuilder tab) {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSyntax(String syntax) {
        this.syntax = syntax;
    }

    public void setRequiredArguments(int min, int max) {
        this.minimumArguments = min;
        this.maximumArguments = max;
    }

    public static String db(String name, Object value) {
        return name + "='" + value + "'";
    }
}
