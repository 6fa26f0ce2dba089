/*
 * Grows a vanilla tree at a location without letting the generator write to the world directly. It
 * checks the target spot and the ground below it, temporarily places a grass block underneath, and
 * runs CraftWorld.generateTree with block capture enabled. Captured states are passed to the
 * supplied BlockDataSetter only on success, and the original ground block is then put back.
 */
package itemsadder.block;

import java.util.Arrays;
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
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;

public class TreeGrowthPlacer implements TreeGenerator {

    RandomSource random = RandomSource.create();
    /**
     * Ground blocks a tree may not root on, matched by Block identity against the state below the
     * target position.
     */
    List excludedGroundBlocks = Arrays.asList(Blocks.SHORT_GRASS, Blocks.FERN, Blocks.DEAD_BUSH, Blocks.VINE, Blocks.GLOW_LICHEN, Blocks.SUNFLOWER, Blocks.LILAC, Blocks.ROSE_BUSH, Blocks.PEONY, Blocks.TALL_GRASS, Blocks.LARGE_FERN, Blocks.HANGING_ROOTS, Blocks.PITCHER_PLANT, Blocks.SEAGRASS);

    public boolean growTree(final Location loc, ServerLevel world, final TreeType type, final boolean growOnSurface) {
        throw new RuntimeException("Not implemented!");
    }

    @Override
    public boolean growTree(Location loc, TreeType type, BlockDataSetter blockDataWriter, boolean growOnSurface) {

        CraftWorld craftWorld = (CraftWorld) loc.getWorld();
        ServerLevel world = craftWorld.getHandle();
        // An arithmetic shift rounds negative coordinates down, so x = -17 lands in chunk -2.
        LevelChunk chunk = world.getChunk(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);

        // With growOnSurface, Y comes from the column's WORLD_SURFACE height map, and the masked
        // local coordinates stay within 0..15 (x = -17 gives 15); otherwise the location's own Y
        // is used.
        BlockPos pos = new BlockPos(loc.getBlockX(), growOnSurface ? BlockHelper.getHeight(loc.getChunk(), loc.getBlockX() & 15, loc.getBlockZ() & 15, HeightMap.WORLD_SURFACE) : loc.getBlockY(), loc.getBlockZ());
        if (chunk.getBlockState(pos).liquid()) {
            return false;
        }

        ServerLevel nmsWorld = world;
        BlockPos below = new BlockPos(pos.getX(), pos.getY() - 1, pos.getZ());
        BlockState blockState = chunk.getBlockState(below);
        // Refuses to grow in a liquid, on liquids, air, logs, leaves and the listed plants,
        // leaving the world untouched.
        if (blockState.liquid() || blockState.isAir() || blockState.is(BlockTags.LOGS) || blockState.is(BlockTags.LEAVES) || (excludedGroundBlocks.contains(blockState.getBlock())))
            return false;

        // Grow tree on temporary grass, capturing the placed blocks instead of writing them to the world
        chunk.a(below, Blocks.GRASS_BLOCK.m(), 0);
        // Both flags must be on before generateTree so the generator's placements collect in
        // capturedBlockStates instead of reaching the world.
        nmsWorld.captureTreeGeneration = true;
        nmsWorld.captureBlockStates = true;

        boolean result = craftWorld.generateTree(nmsWorld, nmsWorld.getMinecraftWorld().n().getGenerator(), pos, random, type);

        nmsWorld.captureBlockStates = false;
        nmsWorld.captureTreeGeneration = false;
        if (result) {
            // States are replayed only on success; a failed generation discards them.
            for (org.bukkit.block.BlockState blockState1 : nmsWorld.capturedBlockStates.values()) {
                blockDataWriter.setBlockData(blockState1.getBlock(), blockState1.getBlockData());
            }

        }
        // Cleared whether or not generation succeeded, so a later call never replays these states.
        nmsWorld.capturedBlockStates.clear();

        // Restore the original ground block
        chunk.a(below, blockState, 0);
        return result;

    }

    @Override
    public boolean growTreeLegacy(Location loc, Object nmsWorld, TreeType type, boolean growOnSurface) {
        return growTree(loc, (ServerLevel) nmsWorld, type, growOnSurface);
    }
}
