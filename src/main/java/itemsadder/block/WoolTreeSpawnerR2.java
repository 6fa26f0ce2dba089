/*
 * Produces a tree of a chosen TreeType at a Location without keeping the generator's blocks in the
 * level. The ServerLevel capture flags are raised around CraftWorld.generateTree, and when the
 * tree grows, each captured state is handed to the caller's BlockDataSetter. Before that, growTree
 * fixes the root, rejects a liquid root, and checks the ground below against air, liquid, logs,
 * leaves and a plant blacklist. The ground is set to grass during generation and written back
 * afterwards, once the shared capturedBlockStates map has been cleared.
 */
package itemsadder.block;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.TreeType;
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;

public class WoolTreeSpawnerR2 implements TreeGenerator {
   RandomSource random = RandomSource.create();
   /**
    * Plant blocks refused as ground, compared by Block so all states of a listed plant match.
    */
   List groundBlacklist;

   public WoolTreeSpawnerR2(){
      super();
      this.groundBlacklist = Arrays.asList(Blocks.SHORT_GRASS, Blocks.FERN, Blocks.DEAD_BUSH, Blocks.VINE, Blocks.GLOW_LICHEN, Blocks.SUNFLOWER, Blocks.LILAC, Blocks.ROSE_BUSH, Blocks.PEONY, Blocks.TALL_GRASS, Blocks.LARGE_FERN, Blocks.HANGING_ROOTS, Blocks.PITCHER_PLANT, Blocks.SEAGRASS);
   }

   public boolean growTreeInLevel(Location location, ServerLevel worldserver, TreeType treeType, boolean autoHeight) {
      throw new RuntimeException("Not implemented!");
   }

   @Override
   public boolean growTree(Location location, TreeType treeType, BlockDataSetter blockDataSetter, boolean autoHeight) {
      CraftWorld world = (CraftWorld)location.getWorld();
      ServerLevel worldserver = world.getHandle();
      // The shift by four floors: block x 31 is in chunk 1, and block x -1 is in chunk -1.
      LevelChunk chunk = worldserver.getChunk(location.getBlockX() >> 4, location.getBlockZ() >> 4);
      // When autoHeight is true, the root Y is the WORLD_SURFACE height of the in-chunk column (x
      // & 15, z & 15; x -1 gives 15), else the Location's block Y.
      BlockPos blockPosition = new BlockPos(location.getBlockX(), autoHeight ? BlockHelper.getHeight(location.getChunk(), location.getBlockX() & 15, location.getBlockZ() & 15, HeightMap.WORLD_SURFACE) : location.getBlockY(), location.getBlockZ());
      if (chunk.getBlockState(blockPosition).liquid()) {
         return false;
      } else {
         BlockPos down = new BlockPos(blockPosition.getX(), blockPosition.getY() - 1, blockPosition.getZ());
         BlockState type = chunk.getBlockState(down);
         // Ground that is liquid, air, a log or leaves rejects the spot with false and nothing
         // written.
         if (!type.liquid() && !type.isAir() && !type.is(BlockTags.LOGS) && !type.is(BlockTags.LEAVES)) {
            if (this.groundBlacklist.contains(type.getBlock())) {
               return false;
            } else {
               // Temporarily place grass below so the tree can grow; the original block is restored afterwards
               chunk.setBlockState(down, Blocks.GRASS_BLOCK.m(), false,false);
               // Capture the generated blocks instead of placing them in the world
               worldserver.captureTreeGeneration = true;
               // Capture covers only the generateTree call; both flags are lowered before the
               // captured states are read.
               worldserver.captureBlockStates = true;
               boolean grown = world.generateTree(worldserver, worldserver.getMinecraftWorld().m().getGenerator(), blockPosition, this.random, treeType);
               worldserver.captureBlockStates = false;
               worldserver.captureTreeGeneration = false;
               if (grown) {
                  Iterator capturedStates = worldserver.capturedBlockStates.values().iterator();

                  while(capturedStates.hasNext()) {
                     org.bukkit.block.BlockState blockState = (org.bukkit.block.BlockState)capturedStates.next();
                     blockDataSetter.setBlockData(blockState.getBlock(), blockState.getBlockData());
                  }
               }

               // Cleared on both outcomes, so a failed attempt leaves no states for the next call
               // to forward.
               worldserver.capturedBlockStates.clear();
               chunk.setBlockState(down, type, false,false);
               return grown;
            }
         } else {
            return false;
         }
      }
   }

   @Override
   public boolean growTreeLegacy(Location location, Object worldserver, TreeType treeType, boolean autoHeight) {
      // The untyped handle is cast to ServerLevel, so any other object raises ClassCastException
      // here.
      return this.growTreeInLevel(location, (ServerLevel)worldserver, treeType, autoHeight);
   }
}
