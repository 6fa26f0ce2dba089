// Stand-in for Denizen (com.denizenscript): prints a script command's debug line.
package com.denizenscript.denizencore.utilities.debugging;

import com.denizenscript.denizencore.scripts.ScriptEntry;

import java.util.Arrays;

public final class Debug {
    private Debug() {
    }

    public static void report(ScriptEntry entry, String name, Object... values) {
        System.out.println("[Denizen] " + name + " " + Arrays.toString(values));
    }
}
