// Stand-in for the game server API (org.bukkit.block): only what the plug-in calls.
package org.bukkit.block;

import java.util.Collection;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.BoundingBox;

public interface Block extends Metadatable {
    BlockData getBlockData();

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    Block getRelative(BlockFace face, int distance);

    Material getType();

    byte getLightLevel();

    byte getLightFromSky();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Chunk getChunk();

    void setBlockData(BlockData data);

    void setBlockData(BlockData data, boolean applyPhysics);

    void setType(Material type);

    void setType(Material type, boolean applyPhysics);

    BlockFace getFace(Block block);

    BlockState getState();

    Biome getBiome();

    double getTemperature();

    boolean isEmpty();

    boolean isPassable();

    boolean isLiquid();

    boolean isReplaceable();

    boolean breakNaturally();

    boolean breakNaturally(ItemStack tool);

    Collection<ItemStack> getDrops();

    Collection<ItemStack> getDrops(ItemStack tool);

    BoundingBox getBoundingBox();
}
