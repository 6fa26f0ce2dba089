// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.chunk;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    public enum EntityCreationType { IMMEDIATE, QUEUED, CHECK }

    public Level level;

    public LevelChunk() {
        this(null, new ChunkPos(0, 0));
    }

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    @Override
    protected org.bukkit.craftbukkit.v1_21_R5.CraftWorld serverWorld() {
        return level instanceof net.minecraft.server.level.ServerLevel s ? s.bukkitWorld : null;
    }

    public Level getLevel() { return level; }
    public Level H() { return level; }
    public Level I() { return level; }

    /** The block entity at pos; IMMEDIATE makes a spawner's when the block is a spawner and it has none yet. */
    public BlockEntity getBlockEntity(net.minecraft.core.BlockPos pos, EntityCreationType type) {
        if (level == null) return null;
        BlockEntity entity = level.getBlockEntity(pos);
        if (entity == null && type == EntityCreationType.IMMEDIATE) {
            net.minecraft.world.level.block.state.BlockState state = getBlockState(pos);
            net.minecraft.resources.ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock());
            if (key != null && key.getPath().equals("spawner")) {
                entity = new net.minecraft.world.level.block.entity.SpawnerBlockEntity(pos.immutable(), state);
                entity.setLevel(level);
                level.setBlockEntity(entity);
            }
        }
        return entity;
    }

    public BlockEntity getBlockEntity(net.minecraft.core.BlockPos pos) { return getBlockEntity(pos, EntityCreationType.CHECK); }

    public void setBlockEntity(BlockEntity blockEntity) {
        if (level != null) level.setBlockEntity(blockEntity);
    }

    /** Marks the chunk as changed (the light and client refresh of a real server). */
    public void i() { setUnsaved(true); }
}
