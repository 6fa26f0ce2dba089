/*
 * Declares five ways to place a custom block, each returning a boolean result; implementations
 * choose which variants forward to which.
 */
package itemsadder.block;

import org.bukkit.Location;
import org.bukkit.block.Block;

public interface BlockPlacer {
    boolean placeBlock(Block block, boolean applyPhysics);
    boolean placeAt(Location location);
    boolean placeDefault(Block block);
    boolean placeSimple(Block block);
    boolean placeWith(Block block, boolean applyPhysics);
}
