// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.persistence.CraftPersistentDataContainer;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

/** A 16x16 column of the world: the blocks set in it (others are the flat default) and their tile data. */
public class CraftChunk extends org.bukkit.craftbukkit.CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x;
    private final int z;
    final Map<Long, CraftBlockData> blocks = new ConcurrentHashMap<>();
    final Map<Long, TileData> tiles = new ConcurrentHashMap<>();
    private final CraftPersistentDataContainer persistentDataContainer = new CraftPersistentDataContainer();
    private volatile boolean loaded;

    /** What a tile entity keeps between block-state snapshots. */
    public static class TileData {
        public final CraftPersistentDataContainer persistentDataContainer = new CraftPersistentDataContainer();
        public org.bukkit.inventory.ItemStack record;
        public org.bukkit.craftbukkit.v1_21_R5.inventory.CraftInventory inventory;
    }

    CraftChunk(CraftWorld world, int x, int z) {
        super(world, x, z);
        this.world = world;
        this.x = x;
        this.z = z;
    }

    static long key(int x, int y, int z) {
        return ((long) (x & 15) << 60) | ((long) (z & 15) << 56) | (y & 0xFFFFFFFFL);
    }

    public CraftWorld getCraftWorld() {
        return world;
    }

    public LevelChunk getHandle(ChunkStatus status) {
        return world.getHandle().getChunk(x, z);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Block getBlock(int bx, int y, int bz) {
        return world.getBlockAt((x << 4) | (bx & 15), y, (z << 4) | (bz & 15));
    }

    @Override
    public Entity[] getEntities() {
        List<Entity> out = new ArrayList<>();
        for (CraftEntity e : world.entityList()) {
            if (e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z) out.add(e);
        }
        return out.toArray(new Entity[0]);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public boolean isEntitiesLoaded() {
        return loaded;
    }

    @Override
    public boolean load() {
        world.loadChunk(this);
        return true;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    @Override
    public String toString() {
        return "CraftChunk{x=" + x + "z=" + z + "}";
    }
}
