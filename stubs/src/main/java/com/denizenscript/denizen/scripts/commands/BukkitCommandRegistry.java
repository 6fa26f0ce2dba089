// Stand-in for Denizen (com.denizenscript): registers script commands with the core.
package com.denizenscript.denizen.scripts.commands;

import com.denizenscript.denizencore.DenizenCore;
import com.denizenscript.denizencore.scripts.commands.AbstractCommand;

public final class BukkitCommandRegistry {
    private BukkitCommandRegistry() {
    }

    public static void registerCommand(Class<? extends AbstractCommand> type) {
        DenizenCore.commandRegistry.registerCommand(type);
    }
}
