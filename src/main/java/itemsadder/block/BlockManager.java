package itemsadder.block;

import itemsadder.m.NmsProvider;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

@Deprecated
public final class BlockManager {
    private final ServerWrapper blockChanger;
    public static BlockManager instance;
    
    BlockManager() {
        this.blockChanger = NmsProvider.createInstance(ServerWrapper.class);
    }
    
    /**
     * Created lazily on the first call; the ServerWrapper implementation is obtained from
     * NmsProvider at that point.
     */
    public static BlockManager getInstance() {
        if (BlockManager.instance == null) {
            BlockManager.instance = new BlockManager();
        }
        return BlockManager.instance;
    }
    
    public static ServerWrapper getBlockChanger() {
        return getInstance().blockChanger;
    }

    /**
     * Real block states kept while a custom block or a hidden block stands in their place.
     */
    private final Map<Location, BlockData> snapshots = new ConcurrentHashMap<>();

    public void setBlockData(Block block, BlockData blockData) {
        blockChanger.setBlockData(block, blockData);
    }

    public void setBlockData(Block block, BlockData blockData, boolean notify) {
        blockChanger.setBlockDataNotify(block, blockData, notify);
    }

    public void resetBlock(Block block) {
        blockChanger.resetBlockState(block);
    }

    public void snapshotBlock(Block block) {
        snapshots.put(block.getLocation(), block.getBlockData().clone());
    }

    /**
     * True while a real state is kept for the location.
     */
    public boolean hasSnapshot(Location location) {
        return snapshots.containsKey(location);
    }

    /**
     * Keeps the default state of the material as the block's real state.
     */
    public void store(Block block, Material type) {
        snapshots.put(block.getLocation(), type.createBlockData());
    }

    /**
     * Puts the kept real state back; without one, or when instantlyRemove is set, the block becomes
     * air (a broken custom block leaves air behind).
     */
    public void restoreRealBlock(Block block, boolean instantlyRemove) {
        BlockData snapshot = snapshots.remove(block.getLocation());
        if (snapshot != null && !instantlyRemove) {
            blockChanger.setBlockData(block, snapshot);
        } else {
            blockChanger.setAir(block);
        }
    }
    
    
    /**
     * Only the viewing players' clients are told of the change; the block in the world is not
     * modified.
     */
    public static void sendBlockChange(final Block block, final BlockData blockData) {
        final Location location = block.getLocation();
        for (final Player onlinePlayer : (List<Player>) LocationUtils.getViewers(location)) {
            onlinePlayer.sendBlockChange(location, blockData);
        }
    }
}
