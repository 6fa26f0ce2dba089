// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    boolean isOnline();

    String getName();

    UUID getUniqueId();

    Player getPlayer();

    boolean isOp();
}
