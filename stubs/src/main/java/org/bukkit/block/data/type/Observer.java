// Stand-in for the game server API (org.bukkit.block.data.type): only what the plug-in calls.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public interface Observer extends BlockData {
    BlockFace getFacing();

    boolean isPowered();

    void setPowered(boolean powered);
}
