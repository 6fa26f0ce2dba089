package itemsadder.block;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * One command of a loot's "commands" group; {player} is replaced by the player's name.
 */
public class CommandEntry {
    public final String command;
    public final boolean asConsole;
    public final boolean silent;

    public CommandEntry(String command, boolean asConsole, boolean silent) {
        this.command = command;
        this.asConsole = asConsole;
        this.silent = silent;
    }

    /** A command that needs a player is skipped when there is none. */
    public void run(@Nullable Player player) {
        if (this.command == null) return;
        if (player == null && this.command.contains("{player}")) return;
        String line = player == null ? this.command : this.command.replace("{player}", player.getName());
        if (line.startsWith("/")) line = line.substring(1);
        if (this.asConsole || player == null) {
            CommandSenderFactory.getCommandSenderFactory().dispatchCommand(line, this.silent);
        } else {
            player.performCommand(line);
        }
    }
}
