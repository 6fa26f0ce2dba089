/*
 * Holds a player's current dig target and a millisecond timer that limits how often work is done
 * for that dig.
 */
package itemsadder.block;

import com.comphenix.protocol.wrappers.BlockPosition;

import org.bukkit.World;
import org.bukkit.block.Block;

class MiningState {
    private final World world;
    public Long lastTime;
    public Block block;
    private boolean firstHit;

    MiningState(final BlockPosition block, final World world) {
        this.world = world;
        lastTime = System.currentTimeMillis();
        this.block = block.toLocation(world).getBlock();
        firstHit = true;
    }

    /**
     * The first call always returns true, and after that it is true only when more than 150 ms
     * have passed since lastTime. It never moves lastTime, so callers use resetTimer for that.
     */
    public boolean isDue() {
        long timeFrame = 150;
        // With lastTime at 1000 and now at 1100, 100 is not above 150, so the result is false
        // unless this is the first hit.
        boolean due = System.currentTimeMillis() - lastTime > timeFrame || firstHit;
        firstHit = false;
        return due;
    }

    public void resetTimer() {
        lastTime = System.currentTimeMillis();
    }

    public void setPosition(BlockPosition position) {
        this.block = position.toLocation(world).getBlock();
    }
}
