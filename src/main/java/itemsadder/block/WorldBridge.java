/*
 * Defines the version-specific world operations that BridgeAccess obtains from NmsProvider;
 * implementations must supply every method except listChunkBlocks.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

public interface WorldBridge {

    boolean supportsWorld(World world);

    /**
     * Unless overridden, ignores its arguments and returns a new empty list.
     */
    default List listChunkBlocks(Chunk chunk, int minHeight, int maxHeight) {
        return new ArrayList<>();
    }

    List listChunkEntities(Chunk chunk);

    List listNearbyEntities(Location centerLoc);

    @Nullable
    Object readBlockData(Block block);

    Object getRegistryEntry(NamespacedKey blockKey);

    NamespacedKey parseKey(String location);

    void processEntities(List<JukeboxSongConfig> entities);
}
