/*
 * Writes block states straight into a server chunk for a Bukkit Block, through the CraftBukkit
 * classes of the v1_20_R4 package. Every public method builds a BlockPos from the block's x, y and
 * z, gets the internal LevelChunk through toNmsChunk, chooses a target BlockState and passes all
 * three to setNmsBlock, which performs the one chunk write. The air and chorus plant states are
 * static constants created at class load, so the Bukkit server must already be available then.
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
import org.bukkit.craftbukkit.v1_20_R4.CraftChunk;
import org.bukkit.craftbukkit.v1_20_R4.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_20_R4.util.CraftMagicNumbers;

public class ChunkBlockSetterV1_20_R4 implements ServerWrapper {
   /**
    * Resolved once from Material.AIR and shared by all setAir calls.
    */
   private static final BlockState AIR_STATE = CraftMagicNumbers.getBlock(Material.AIR).defaultBlockState();
   /**
    * Chorus plant with every face flag true, used by resetBlockState instead of the type's default
    * state.
    */
   private static final BlockState CHORUS_PLANT_STATE = ((CraftBlockData)Bukkit.createBlockData("chorus_plant[down=true,east=true,north=true,south=true,up=true,west=true]")).getState();

   @Override
   public void resetBlockState(Block bukkitblock) {
      BlockPos blockPosition = new BlockPos(bukkitblock.getX(), bukkitblock.getY(), bukkitblock.getZ());
      LevelChunk chunk = toNmsChunk(bukkitblock.getChunk());
      // Chorus plants receive the fixed all-faces state; any other type goes back to its default
      // state, so custom properties on the block are lost. setNmsBlock's result is discarded.
      if (bukkitblock.getType() == Material.CHORUS_PLANT) {
         this.setNmsBlock(blockPosition, chunk, CHORUS_PLANT_STATE);
      } else {
         this.setNmsBlock(blockPosition, chunk, CraftMagicNumbers.getBlock(bukkitblock.getType()).defaultBlockState());
      }

   }

   @Override
   public boolean setBlockType(Block bukkitblock, Material type) {
      BlockPos blockPosition = new BlockPos(bukkitblock.getX(), bukkitblock.getY(), bukkitblock.getZ());
      LevelChunk chunk = toNmsChunk(bukkitblock.getChunk());
      return this.setNmsBlock(blockPosition, chunk, CraftMagicNumbers.getBlock(type).defaultBlockState());
   }

   @Override
   public boolean setBlockData(Block bukkitblock, BlockData bukkitBlockData) {
      BlockPos blockPosition = new BlockPos(bukkitblock.getX(), bukkitblock.getY(), bukkitblock.getZ());
      LevelChunk chunk = toNmsChunk(bukkitblock.getChunk());
      // Only BlockData from this CraftBukkit package passes the cast.
      return this.setNmsBlock(blockPosition, chunk, ((CraftBlockData)bukkitBlockData).getState());
   }

   /**
    * Casting to the v1_20_R4 CraftChunk fails for any other Chunk implementation; the handle is
    * requested at FULL status.
    */
   public static LevelChunk toNmsChunk(Chunk bukkitChunk) {
      return (LevelChunk)((CraftChunk)bukkitChunk).getHandle(ChunkStatus.FULL);
   }

   @Override
   public boolean setAir(Block bukkitblock) {
      BlockPos blockPosition = new BlockPos(bukkitblock.getX(), bukkitblock.getY(), bukkitblock.getZ());
      LevelChunk chunk = toNmsChunk(bukkitblock.getChunk());
      return this.setNmsBlock(blockPosition, chunk, AIR_STATE);
   }

   private boolean setNmsBlock(BlockPos blockPosition, LevelChunk chunk, BlockState state) {
      // Writes on the chunk directly, with both boolean flags false.
      BlockState previousState = chunk.setBlockState(blockPosition, state, false, false);
      // Reports true when a previous state came back and false when it was null.
      return previousState != null;
   }
}
