/*
 * Writes block states straight into a server chunk for a Bukkit Block, through the CraftBukkit
 * classes of the v1_21_R4 package. Each public method converts the block's coordinates into a
 * BlockPos, fetches the internal LevelChunk via toNmsChunk, chooses a BlockState and hands all
 * three to setNmsBlock, which makes the single chunk call. The two constant states are created
 * when the class loads, which requires the Bukkit server to be running.
 */
package itemsadder.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_21_R4.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R4.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_21_R4.util.CraftMagicNumbers;

public class ChunkBlockSetterV1_21_R4 implements ServerWrapper {
   /**
    * Obtained once from the m() result of the block behind Material.AIR and reused for every
    * setAir call.
    */
   private static final BlockState AIR_STATE = CraftMagicNumbers.getBlock(Material.AIR).m();
   /**
    * Chorus plant with all six face flags true, applied by resetBlockState for that type instead
    * of m().
    */
   private static final BlockState CHORUS_PLANT_STATE = ((CraftBlockData)Bukkit.createBlockData("chorus_plant[down=true,east=true,north=true,south=true,up=true,west=true]")).getState();

   /**
    * Casts to the v1_21_R4 CraftChunk, so any other Chunk type throws; the handle is asked for at
    * FULL status.
    */
   public static LevelChunk toNmsChunk(Chunk bukkitChunk) {
      return (LevelChunk)((CraftChunk)bukkitChunk).getHandle(ChunkStatus.FULL);
   }

   @Override
   public void resetBlockState(Block bukkitblock) {
      BlockPos blockPosition = new BlockPos(bukkitblock.getX(), bukkitblock.getY(), bukkitblock.getZ());
      LevelChunk chunk = toNmsChunk(bukkitblock.getChunk());
      // Chorus plants get the fixed all-faces state; every other type gets its block's m() result.
      // The boolean from setNmsBlock is not used.
      if (bukkitblock.getType() == Material.CHORUS_PLANT) {
         this.setNmsBlock(blockPosition, chunk, CHORUS_PLANT_STATE);
      } else {
         this.setNmsBlock(blockPosition, chunk, CraftMagicNumbers.getBlock(bukkitblock.getType()).m());
      }

   }

   @Override
   public boolean setBlockType(Block bukkitblock, Material type) {
      BlockPos blockPosition = new BlockPos(bukkitblock.getX(), bukkitblock.getY(), bukkitblock.getZ());
      LevelChunk chunk = toNmsChunk(bukkitblock.getChunk());
      return this.setNmsBlock(blockPosition, chunk, CraftMagicNumbers.getBlock(type).m());
   }

   @Override
   public boolean setBlockData(Block bukkitblock, BlockData bukkitBlockData) {
      BlockPos blockPosition = new BlockPos(bukkitblock.getX(), bukkitblock.getY(), bukkitblock.getZ());
      LevelChunk chunk = toNmsChunk(bukkitblock.getChunk());
      // The cast only accepts BlockData from this CraftBukkit package.
      return this.setNmsBlock(blockPosition, chunk, ((CraftBlockData)bukkitBlockData).getState());
   }

   @Override
   public boolean setAir(Block bukkitblock) {
      BlockPos blockPosition = new BlockPos(bukkitblock.getX(), bukkitblock.getY(), bukkitblock.getZ());
      LevelChunk chunk = toNmsChunk(bukkitblock.getChunk());
      return this.setNmsBlock(blockPosition, chunk, AIR_STATE);
   }

   private boolean setNmsBlock(BlockPos blockPosition, LevelChunk chunk, BlockState state) {
      // Passes the position, the state and the argument 0 to the chunk's a method and keeps the
      // BlockState it returns.
      BlockState previousState = chunk.a(blockPosition, state, 0);
      // True for a non-null return, false for null.
      return previousState != null;
   }
}
