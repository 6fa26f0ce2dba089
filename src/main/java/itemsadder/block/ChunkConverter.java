/*
 * Casts a Bukkit chunk to its CraftBukkit class and returns the underlying server chunk at FULL
 * status.
 */
package itemsadder.block;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.bukkit.Chunk;
import org.bukkit.craftbukkit.v1_20_R4.CraftChunk;

public class ChunkConverter {

    public static LevelChunk toLevelChunk(Chunk chunk) {
        return (LevelChunk) ((CraftChunk) chunk).getHandle(ChunkStatus.FULL);
    }
}
