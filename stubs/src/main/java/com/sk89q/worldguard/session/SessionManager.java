// Stand-in for WorldGuard (com.sk89q.worldguard): tells whether a player bypasses the regions of a world.
package com.sk89q.worldguard.session;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;

public class SessionManager {
    public boolean hasBypass(LocalPlayer player, World world) {
        return player.hasPermission("worldguard.region.bypass." + world.getName());
    }
}
