/*
 * Abstracts block writes as a reset and three write primitives (type, data, air). Default notify
 * variants wrap the writes: only when the write returns true and notify is set do they resend the
 * block to every viewer returned by LocationUtils.getViewers.
 */
package itemsadder.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

public interface ServerWrapper
{
     void resetBlockState(final Block block);
    
     boolean setBlockType(final Block block, final Material material);
    
    default boolean setBlockMaterialNotify(final Block block, final Material material, final boolean notify) {
        boolean result = this.setBlockType(block, material);
        if (result && notify) {
            // Only a Material was given, so the packet carries the block data read back after the
            // change.
            this.sendBlockChangeToNearby(block.getLocation(), block.getBlockData());
        }
        return result;
    }
    
     boolean setBlockData(final Block block, final BlockData blockData);
    
    default boolean setBlockDataNotify(final Block block, final BlockData blockData, final boolean notify) {
        boolean result = this.setBlockData(block, blockData);
        if (result && notify) {
            // Sends the caller's blockData rather than reading the block back.
            this.sendBlockChangeToNearby(block.getLocation(), blockData);
        }
        return result;
    }
    
     boolean setAir(final Block block);
    
    default boolean removeBlockNotify(final Block block, final boolean notify) {
        boolean result = this.setAir(block);
        if (result && notify) {
            // Sends the state read back after setAir.
            this.sendBlockChangeToNearby(block.getLocation(), block.getBlockData());
        }
        return result;
    }
    
    default void sendBlockChangeToNearby(final Location location, final BlockData blockData) {
        for (final Player onlinePlayer : LocationUtils.getViewers(location)) {
            onlinePlayer.sendBlockChange(location, blockData);
        }
    }
}
