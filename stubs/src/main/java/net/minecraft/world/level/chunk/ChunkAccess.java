// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
// When the chunk's level belongs to a running server world, blocks are read from and written to that
// world, so both sides see the same blocks; otherwise they are kept in the sections here.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess {
    public static final int MIN_Y = -64, SECTIONS = 24;
    protected final ChunkPos chunkPos;
    protected final LevelChunkSection[] sections = new LevelChunkSection[SECTIONS];
    private boolean unsaved;

    public ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
        for (int i = 0; i < SECTIONS; i++) sections[i] = new LevelChunkSection(this, i);
    }

    /** The server world the blocks live in, or null when they are kept here. */
    protected org.bukkit.craftbukkit.v1_21_R5.CraftWorld serverWorld() { return null; }

    public ChunkPos getPos() { return chunkPos; }
    public LevelChunkSection[] getSections() { return sections; }
    public LevelChunkSection getSection(int index) { return sections[index]; }
    public int getSectionIndexFromSectionY(int sectionY) { return sectionY - (MIN_Y >> 4); }
    public int getSectionIndex(int y) { return getSectionIndexFromSectionY(y >> 4); }
    public int getMinY() { return MIN_Y; }

    public BlockState getBlockState(BlockPos pos) {
        int i = getSectionIndex(pos.getY());
        if (i < 0 || i >= SECTIONS) return Blocks.AIR.defaultBlockState();
        return sections[i].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int i = getSectionIndex(pos.getY());
        if (i < 0 || i >= SECTIONS) return null;
        unsaved = true;
        return sections[i].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
    }

    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving, boolean doPlace) {
        return setBlockState(pos, state, isMoving);
    }

    public BlockState a(BlockPos pos, BlockState state, int flags) { return setBlockState(pos, state, false); }

    BlockState readWorld(int x, int y, int z) {
        org.bukkit.craftbukkit.v1_21_R5.CraftWorld world = serverWorld();
        return world == null ? null : world.getData((chunkPos.x << 4) + x, y, (chunkPos.z << 4) + z).getState();
    }

    boolean writeWorld(int x, int y, int z, BlockState state) {
        org.bukkit.craftbukkit.v1_21_R5.CraftWorld world = serverWorld();
        if (world == null) return false;
        world.setData((chunkPos.x << 4) + x, y, (chunkPos.z << 4) + z, org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData.fromData(state));
        return true;
    }

    /** The y of the highest non-air block of the column (one below the minimum y when there is none). */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        for (int i = SECTIONS - 1; i >= 0; i--) {
            for (int y = 15; y >= 0; y--) {
                if (!sections[i].getBlockState(x & 15, y, z & 15).isAir()) return MIN_Y + i * 16 + y;
            }
        }
        return MIN_Y - 1;
    }

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
}
