// Stand-in for WorldGuard (com.sk89q.worldguard): a player as WorldGuard sees it.
package com.sk89q.worldguard;

import org.bukkit.entity.Player;

public class LocalPlayer {
    private final Player player;

    public LocalPlayer(Player player) {
        this.player = player;
    }

    public String getName() {
        return player.getName();
    }

    public boolean hasPermission(String permission) {
        return player.hasPermission(permission);
    }
}
