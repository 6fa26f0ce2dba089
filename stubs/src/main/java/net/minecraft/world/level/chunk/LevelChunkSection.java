// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 blocks of a chunk: kept here, or in the server world of the owning chunk when it has one. */
public class LevelChunkSection {
    private final ChunkAccess owner;
    private final int minY;
    private final Map<Integer, BlockState> states = new HashMap<>();
    private final Map<Integer, Holder<Biome>> biomes = new HashMap<>();

    public LevelChunkSection() {
        this(null, 0);
    }

    LevelChunkSection(ChunkAccess owner, int index) {
        this.owner = owner;
        this.minY = ChunkAccess.MIN_Y + index * 16;
    }

    private static int index(int x, int y, int z) { return (y << 8) | (z << 4) | x; }

    private boolean inWorld() { return owner != null && owner.serverWorld() != null; }

    public BlockState getBlockState(int x, int y, int z) {
        if (inWorld()) return owner.readWorld(x, minY + y, z);
        return states.getOrDefault(index(x, y, z), Blocks.AIR.defaultBlockState());
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = getBlockState(x, y, z);
        if (inWorld()) {
            owner.writeWorld(x, minY + y, z, state == null ? Blocks.AIR.defaultBlockState() : state);
        } else if (state == null || state.isAir()) {
            states.remove(index(x, y, z));
        } else {
            states.put(index(x, y, z), state);
        }
        return old;
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        return setBlockState(x, y, z, state);
    }

    /** True when the section holds only air (a section of a server world is not scanned: false). */
    public boolean hasOnlyAir() { return !inWorld() && states.isEmpty(); }

    public boolean maybeHas(Predicate<BlockState> predicate) {
        return inWorld() || predicate.test(Blocks.AIR.defaultBlockState()) || states.values().stream().anyMatch(predicate);
    }

    public Holder<Biome> getNoiseBiome(int x, int y, int z) { return biomes.get(index(x, y, z)); }

    public void setBiome(int x, int y, int z, Holder<Biome> biome) { biomes.put(index(x, y, z), biome); }
}
