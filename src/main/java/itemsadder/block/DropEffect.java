package itemsadder.block;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * A "commands" group of a loot: its commands run together, with the group's chance in percent.
 */
public class DropEffect {
    final List<CommandEntry> commands;
    final int chance;

    public DropEffect(List<CommandEntry> commands, int chance) {
        this.commands = commands;
        this.chance = chance;
    }

    public void apply(@Nullable Player player, Location location) {
        if (Math.random() * 100.0 > this.chance) return;
        for (CommandEntry entry : this.commands) {
            entry.run(player);
        }
    }
}
