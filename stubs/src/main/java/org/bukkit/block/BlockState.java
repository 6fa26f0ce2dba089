// Stand-in for the game server API (org.bukkit.block): only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.Metadatable;

public interface BlockState extends Metadatable {
    Block getBlock();

    BlockData getBlockData();

    Material getType();

    void setType(Material type);

    void setBlockData(BlockData data);

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    boolean update();

    boolean update(boolean force);

    boolean update(boolean force, boolean applyPhysics);
}
