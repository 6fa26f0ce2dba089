/*
 * Static block helpers that fake or restore blocks for nearby players and play block effects.
 * Per-player changes go out in BlockPacketSender batches or through sendBlockChange, to the
 * viewers returned by LocationUtils.getViewers; only breakBlock changes the world itself. Hidden
 * blocks are recorded with BlockManager.snapshotBlock while they are masked as air, and
 * updateNeighborBlocks resends the real data around them. The single BlockHelper2 instance only
 * holds the backend obtained from NmsProvider.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public final class BlockHelper2 {
    /**
     * Obtained from NmsProvider for the BlockBackend interface; playPlaceSound reaches it through
     * getBlockBackend.
     */
    private final BlockBackend blockBackend = (BlockBackend) NmsProvider.createInstance(BlockBackend.class);
    private static BlockHelper2 instance;
    private static final WrappedBlockData wrappedAirData;
    private static final BlockData airBlockData;
    public static final BlockFace[] allFaces;

    BlockHelper2() {
    }

    /**
     * Created lazily on the first call, with no locking; later calls return the same object.
     */
    public static BlockHelper2 getInstance() {
        if (instance == null) {
            instance = new BlockHelper2();
        }

        return instance;
    }

    public static BlockBackend getBlockBackend() {
        return getInstance().blockBackend;
    }

    /**
     * All blocks are masked as air for the viewers of connectedTo, not of each block, and go out
     * in one batch after every block is snapshotted.
     */
    public static void hideBlocks(Collection<Block> blocks, Block connectedTo) {
        List<Player> nearbyPlayers = LocationUtils.getViewers(connectedTo.getLocation());
        BlockPacketSender sender = new BlockPacketSender(nearbyPlayers);
        BlockManager m = BlockManager.getInstance();
        Iterator blockIterator = blocks.iterator();

        while(blockIterator.hasNext()) {
            Block block = (Block)blockIterator.next();
            Vector v = block.getLocation().toVector();
            sender.addBlock(v, wrappedAirData);
            m.snapshotBlock(block);
        }

        sender.send();
    }

    public static void hideBlock(Block block) {
        BlockManager.getInstance().snapshotBlock(block);
        Iterator playerIterator = LocationUtils.getViewers(block.getLocation()).iterator();

        while(playerIterator.hasNext()) {
            Player player = (Player)playerIterator.next();
            player.sendBlockChange(block.getLocation(), airBlockData);
        }

    }

    /**
     * The step-sound effect reads the type before it is replaced; setType with false skips
     * physics, so neighbours get no update.
     */
    public static void breakBlock(Block block) {
        block.getWorld().playEffect(block.getLocation(), Effect.STEP_SOUND, block.getType());
        block.setType(Material.AIR, false);
    }

    /**
     * Sends the six face neighbours of every block to the viewers of connectedTo, with their
     * current server-side data, each position at most once. A block in the collection that touches
     * another one in it is resent as well. The alreadySent list makes each lookup linear in its
     * size.
     */
    public static void updateNeighborBlocks(Collection<Block> blocks, Block connectedTo) {
        List<Player> players = LocationUtils.getViewers(connectedTo.getLocation());
        BlockPacketSender sender = new BlockPacketSender(players);
        List<Block> alreadySent = new ArrayList();
        Iterator blockIterator = blocks.iterator();

        while(blockIterator.hasNext()) {
            Block hiddenBlock = (Block)blockIterator.next();
            BlockFace[] faces = allFaces;
            int faceCount = faces.length;

            for(int i = 0; i < faceCount; ++i) {
                BlockFace face = faces[i];
                Block relative = hiddenBlock.getRelative(face);
                if (!alreadySent.contains(relative)) {
                    alreadySent.add(relative);
                    Vector v = relative.getLocation().toVector();
                    sender.addBlock(v, WrappedBlockData.createData(relative.getBlockData()));
                }
            }
        }

        sender.send();
    }

    public static void spawnBlockParticles(Block block) {
        spawnParticles(block.getLocation(), block.getBlockData());
    }

    public static void spawnParticles(Location location, BlockData data) {
        // Forty block particles around the block centre (corner plus 0.5 on each axis), spread
        // 0.2333 per axis, with an extra value of 0.09.
        location.getWorld().spawnParticle(Particle.BLOCK, location.clone().add(0.5, 0.5, 0.5), 40, 0.2333333333333333, 0.2333333333333333, 0.2333333333333333, 0.09, data);
    }

    public static void sendBlockData(BlockData data, Location location) {
        if (data != null) {
            Iterator playerIterator = LocationUtils.getViewers(location).iterator();

            while(playerIterator.hasNext()) {
                Player player = (Player)playerIterator.next();
                player.sendBlockChange(location, data);
            }

        }
    }

    public static void playPlaceSound(Block block) {
        // Volume 1.0 and pitch 0.8; the sound is the backend's place sound for the block's current
        // material.
        SoundPlayer.playSound(block.getLocation(), getBlockBackend().getPlaceSound(block.getType()), SoundCategory.BLOCKS, 1.0F, 0.8F);
    }

    static {
        wrappedAirData = WrappedBlockData.createData(Material.AIR);
        airBlockData = Bukkit.createBlockData(Material.AIR);
        allFaces = new BlockFace[]{BlockFace.DOWN, BlockFace.EAST, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.UP, BlockFace.WEST};
    }
}
