/*
 * Declares world, chunk and block data operations, with one default method that finds the chunk
 * holding a block position and sends it to a player through sendChunkTo.
 */
package itemsadder.block;

import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public interface WorldDataService {
   Object loadData(String worldName, String filePath);

   String getBlockKey(Block block);

   void setBlockData(Block block, String key, String value);

   void setLocationData(Location location, String key, String value, boolean update);

   void sendChunkTo(Chunk chunk, Player player);

   default void sendChunkAt(World world, int blockX, int blockZ, Player player) {
      // Shifting right by 4 is floor division by 16, so blockX 17 gives chunk 1 and blockX -1
      // gives chunk -1.
      Chunk chunk = world.getChunkAt(blockX >> 4, blockZ >> 4);
      this.sendChunkTo(chunk, player);
   }

   boolean hasAll(List list);
}
