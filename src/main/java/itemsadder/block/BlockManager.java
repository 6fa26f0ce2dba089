package itemsadder.block;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

@Deprecated
public final class BlockManager {
    private final ServerWrapper blockChanger;
    public static BlockManager instance;
    
    BlockManager() {
        this.blockChanger = (ServerWrapper) NmsProvider.createInstance(ServerWrapper.class);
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
     * Only the viewing players' clients are told of the change; the block in the world is not
     * modified.
     */
    public static void sendBlockChange(final Block block, final BlockData blockData) {
        final Location location = block.getLocation();
        for (final Player onlinePlayer : (List<Player>) LocationUtils.getViewingPlayers(location)) {
            onlinePlayer.sendBlockChange(location, blockData);
        }
    }
}
