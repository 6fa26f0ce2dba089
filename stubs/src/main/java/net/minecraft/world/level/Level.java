// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;

/** Blocks kept per chunk in memory; chunks are made on first use. */
public class Level implements LevelAccessor {
    // (see clip: no collision shapes)
    public final RandomSource random = RandomSource.create();
    public final RandomSource A = random;
    public boolean isClientSide;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final List<Entity> entities = new ArrayList<>();
    private final RegistryAccess registryAccess = new RegistryAccess.Simple();

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ), p -> new LevelChunk(this, p));
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public LevelChunk getChunk(BlockPos pos) { return getChunkAt(pos); }
    public LevelChunk A(BlockPos pos) { return getChunkAt(pos); }
    public LevelChunk z(BlockPos pos) { return getChunkAt(pos); }

    public net.minecraft.world.level.chunk.ChunkSource getChunkSource() { return null; }
    public net.minecraft.world.level.chunk.ChunkSource m() { return getChunkSource(); }
    public net.minecraft.world.level.chunk.ChunkSource n() { return getChunkSource(); }
    public net.minecraft.world.level.chunk.ChunkSource R() { return getChunkSource(); }
    public net.minecraft.world.level.chunk.ChunkSource S() { return getChunkSource(); }
    public net.minecraft.world.level.chunk.ChunkSource T() { return getChunkSource(); }

    public net.minecraft.server.level.ServerLevel getMinecraftWorld() { return (net.minecraft.server.level.ServerLevel) this; }

    public boolean hasChunksAt(BlockPos from, BlockPos to) { return true; }

    public int getSectionYFromSectionIndex(int index) { return index + (LevelChunk.MIN_Y >> 4); }

    public void levelEvent(int type, BlockPos pos, int data) { }

    public void scheduleTick(BlockPos pos, net.minecraft.world.level.block.Block block, int delay) { }

    public void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) { }

    @Override
    public BlockState getBlockState(BlockPos pos) { return getChunkAt(pos).getBlockState(pos); }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (getBlockState(pos).getBlock() != state.getBlock()) blockEntities.remove(pos);
        getChunkAt(pos).setBlockState(pos, state, false);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return removeBlock(pos, false); }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) { blockEntities.put(blockEntity.getBlockPos(), blockEntity); }

    public Holder<Biome> getNoiseBiome(int x, int y, int z) { return Holder.direct(new Biome()); }

    public GameRules getGameRules() { return gameRules; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public boolean isClientSide() { return isClientSide; }
    public boolean A_() { return isClientSide; }
    public boolean B_() { return isClientSide; }

    public Holder<Biome> getBiome(BlockPos pos) {
        Holder<Biome> biome = getChunkAt(pos).getSection(getChunkAt(pos).getSectionIndex(pos.getY())).getNoiseBiome((pos.getX() & 15) >> 2, (pos.getY() & 15) >> 2, (pos.getZ() & 15) >> 2);
        if (biome != null) return biome;
        // the flat world's biome, plains
        return net.minecraft.server.MinecraftServer.getServer().registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.BIOME)
                .getHolder(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.BIOME, net.minecraft.resources.ResourceLocation.withDefaultNamespace("plains")))
                .<Holder<Biome>>map(h -> h).orElseGet(() -> Holder.direct(new Biome()));
    }

    public Holder<Biome> v(BlockPos pos) { return getBiome(pos); }
    public Holder<Biome> u(BlockPos pos) { return getBiome(pos); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, net.minecraft.world.phys.AABB box, java.util.function.Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players());
        for (Entity e : all) {
            if (type.isInstance(e) && e.getX() >= box.minX && e.getX() <= box.maxX && e.getY() >= box.minY && e.getY() <= box.maxY
                    && e.getZ() >= box.minZ && e.getZ() <= box.maxZ && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    /** The first non-air block on the segment, found by small steps (no shapes: every block is a full cube). */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.from(), to = context.to();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            net.minecraft.world.phys.Vec3 at = new net.minecraft.world.phys.Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (pos.equals(last)) continue;
            net.minecraft.core.Direction face = last == null ? net.minecraft.core.Direction.UP : faceBetween(last, pos);
            last = pos;
            if (!getBlockState(pos).isAir()) return new net.minecraft.world.phys.BlockHitResult(at, face, pos, false);
        }
        return net.minecraft.world.phys.BlockHitResult.miss(to, net.minecraft.core.Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    private static net.minecraft.core.Direction faceBetween(BlockPos from, BlockPos to) {
        if (to.getY() < from.getY()) return net.minecraft.core.Direction.UP;
        if (to.getY() > from.getY()) return net.minecraft.core.Direction.DOWN;
        if (to.getX() < from.getX()) return net.minecraft.core.Direction.EAST;
        if (to.getX() > from.getX()) return net.minecraft.core.Direction.WEST;
        if (to.getZ() < from.getZ()) return net.minecraft.core.Direction.SOUTH;
        return net.minecraft.core.Direction.NORTH;
    }

    public void broadcastEntityEvent(Entity entity, byte event) { }

    public List<Entity> entities() { return entities; }

    /** Adds the entity to the level (the stand-in keeps it in a list). */
    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        entity.setLevel(this);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<? extends net.minecraft.world.entity.player.Player> players() { return List.of(); }
    public List<? extends net.minecraft.world.entity.player.Player> A() { return players(); }
    public List<? extends net.minecraft.world.entity.player.Player> y() { return players(); }
    public List<? extends net.minecraft.world.entity.player.Player> z() { return players(); }
}
