// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.server.level.ServerLevel;
import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R5.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.event.CraftEventFactory;
import org.bukkit.craftbukkit.v1_21_R5.persistence.CraftPersistentDataContainer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Consumer;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import standin.MetadataStore;

/**
 * A world kept in memory: a flat ground (stone below y=-1, grass at y=-1, air above) where only changed blocks
 * are stored, chunk by chunk; chunks load when first touched. Entities are kept in a list.
 */
public class CraftWorld extends org.bukkit.craftbukkit.CraftWorld implements World {
    public static final int MIN_HEIGHT = -64;
    public static final int MAX_HEIGHT = 320;

    private final String name;
    private final UUID uid;
    private final Map<Long, CraftChunk> chunks = new ConcurrentHashMap<>();
    private final List<CraftEntity> entities = new CopyOnWriteArrayList<>();
    private final List<BlockPopulator> populators = new CopyOnWriteArrayList<>();
    private final Map<Long, MetadataStore> blockMetadata = new ConcurrentHashMap<>();
    private final MetadataStore metadata = new MetadataStore();
    private final CraftPersistentDataContainer persistentDataContainer = new CraftPersistentDataContainer();
    private final Environment environment;
    private File worldFolder;
    private volatile long time = 6000;
    private ServerLevel handle;

    public CraftWorld(String name, UUID uid) {
        this(name, uid, Environment.NORMAL);
    }

    public CraftWorld(String name, UUID uid, Environment environment) {
        this.name = name;
        this.uid = uid;
        this.environment = environment;
        this.worldFolder = new File(name);
    }

    public synchronized ServerLevel getHandle() {
        if (handle == null) {
            handle = new ServerLevel();
            handle.bukkitWorld = this;
        }
        return handle;
    }

    public void setWorldFolder(File folder) {
        this.worldFolder = folder;
    }

    private static long chunkKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    private CraftChunk chunk(int cx, int cz) {
        CraftChunk c = chunks.get(chunkKey(cx, cz));
        boolean made = false;
        if (c == null) {
            CraftChunk fresh = new CraftChunk(this, cx, cz);
            c = chunks.computeIfAbsent(chunkKey(cx, cz), k -> fresh);
            made = c == fresh;
        }
        if (!c.isLoaded()) loadChunk(c);
        if (made) populate(c);
        return c;
    }

    void loadChunk(CraftChunk c) {
        boolean fire;
        synchronized (c) {
            fire = !c.isLoaded();
            c.setLoaded(true);
        }
        if (fire) CraftEventFactory.callEvent(new ChunkLoadEvent(c, false));
    }

    /** The flat default ground. */
    private static Material defaultType(int y) {
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) return Material.VOID_AIR;
        if (y < -1) return Material.STONE;
        if (y == -1) return Material.GRASS_BLOCK;
        return Material.AIR;
    }

    public CraftBlockData getData(int x, int y, int z) {
        CraftBlockData d = chunk(x >> 4, z >> 4).blocks.get(CraftChunk.key(x, y, z));
        return d != null ? d : CraftBlockData.newData(defaultType(y));
    }

    public void setData(int x, int y, int z, CraftBlockData data) {
        CraftChunk c = chunk(x >> 4, z >> 4);
        long k = CraftChunk.key(x, y, z);
        CraftBlockData old = c.blocks.get(k);
        Material oldType = old != null ? old.getMaterial() : defaultType(y);
        if (data.getMaterial() == defaultType(y) && data.equals(CraftBlockData.newData(data.getMaterial()))) c.blocks.remove(k);
        else c.blocks.put(k, data.clone());
        if (oldType != data.getMaterial()) c.tiles.remove(k);
    }

    public CraftChunk.TileData getTile(int x, int y, int z) {
        return chunk(x >> 4, z >> 4).tiles.computeIfAbsent(CraftChunk.key(x, y, z), k -> new CraftChunk.TileData());
    }

    public MetadataStore getBlockMetadata(int x, int y, int z) {
        return blockMetadata.computeIfAbsent(((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF), k -> new MetadataStore());
    }

    public List<CraftEntity> entityList() {
        return entities;
    }

    public void addEntity(CraftEntity entity) {
        if (entities.contains(entity)) return;
        entities.add(entity);
        if (entity.getHandle() instanceof net.minecraft.server.level.ServerPlayer p) getHandle().addNewPlayer(p);
        else getHandle().addFreshEntity(entity.getHandle());
    }

    public void removeEntity(CraftEntity entity) {
        entities.remove(entity);
        if (entity.getHandle() instanceof net.minecraft.server.level.ServerPlayer p) getHandle().removePlayerImmediately(p);
        else getHandle().removeEntity(entity.getHandle());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public File getWorldFolder() {
        return worldFolder;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new CraftBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_HEIGHT - 1; y > MIN_HEIGHT; y--) {
            CraftBlockData d = chunk(x >> 4, z >> 4).blocks.get(CraftChunk.key(x, y, z));
            Material m = d != null ? d.getMaterial() : defaultType(y);
            if (!m.isAir()) return y;
        }
        return MIN_HEIGHT;
    }

    @Override
    public int getHighestBlockYAt(int x, int z, org.bukkit.HeightMap heightMap) {
        return getHighestBlockYAt(x, z);
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return chunk(x, z);
    }

    @Override
    public Chunk getChunkAt(Location location) {
        return chunk(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    @Override
    public Chunk getChunkAt(Block block) {
        return chunk(block.getX() >> 4, block.getZ() >> 4);
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        CraftChunk c = chunks.get(chunkKey(x, z));
        return c != null && c.isLoaded();
    }

    @Override
    public Chunk[] getLoadedChunks() {
        return chunks.values().stream().filter(CraftChunk::isLoaded).toArray(Chunk[]::new);
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> out = new ArrayList<>();
        for (CraftEntity e : entities) {
            if (e instanceof LivingEntity l) out.add(l);
        }
        return out;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (CraftEntity e : entities) {
            if (e instanceof Player p) out.add(p);
        }
        return out;
    }

    @Override
    public Entity getEntity(UUID uuid) {
        for (CraftEntity e : entities) {
            if (e.getUniqueId().equals(uuid)) return e;
        }
        return null;
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        BoundingBox box = new BoundingBox(location.getX() - x, location.getY() - y, location.getZ() - z,
            location.getX() + x, location.getY() + y, location.getZ() + z);
        return getNearbyEntities(box, null);
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, Predicate<? super Entity> filter) {
        BoundingBox box = new BoundingBox(location.getX() - x, location.getY() - y, location.getZ() - z,
            location.getX() + x, location.getY() + y, location.getZ() + z);
        return getNearbyEntities(box, filter);
    }

    @Override
    public Collection<Entity> getNearbyEntities(BoundingBox box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (CraftEntity e : entities) {
            if (e.getBoundingBox().overlaps(box) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<? super Entity> filter) {
        Vector dir = direction.clone().normalize();
        RayTraceResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (CraftEntity e : entities) {
            if (filter != null && !filter.test(e)) continue;
            BoundingBox b = e.getBoundingBox();
            BoundingBox grown = new BoundingBox(b.getMinX() - raySize, b.getMinY() - raySize, b.getMinZ() - raySize,
                b.getMaxX() + raySize, b.getMaxY() + raySize, b.getMaxZ() + raySize);
            for (double d = 0; d <= maxDistance; d += 0.05) {
                Vector p = start.toVector().add(dir.clone().multiply(d));
                if (grown.contains(p)) {
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = new RayTraceResult(p, null, null, e);
                    }
                    break;
                }
            }
        }
        return best;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        return spawn(location, clazz, null);
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        return spawn(location, clazz, function, null);
    }

    private <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function, EntityType type) {
        Location at = location.clone();
        at.setWorld(this);
        T entity = clazz.cast(CraftEntity.create(clazz, at, type));
        if (function != null) function.accept(entity);
        addEntity((CraftEntity) entity);
        return entity;
    }

    @Override
    public Entity spawnEntity(Location loc, EntityType type) {
        return spawn(loc, type.getEntityClass(), null, type);
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        return spawn(location, Item.class, i -> i.setItemStack(item));
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        return dropItem(location.clone().add(0.5, 0.5, 0.5), item);
    }

    @Override
    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks, Entity source) {
        return false;
    }

    /** Tree growth of the game: the stand-in world grows none. */
    public boolean generateTree(net.minecraft.world.level.LevelAccessor level, net.minecraft.world.level.chunk.ChunkGenerator generator, net.minecraft.core.BlockPos pos,
            net.minecraft.util.RandomSource random, org.bukkit.TreeType treeType) {
        return false;
    }

    @Override
    public void playEffect(Location location, Effect effect, Object data) {
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
    }

    @Override
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
    }

    @Override
    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    @Override
    public List<BlockPopulator> getPopulators() {
        return populators;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getMaxHeight() {
        return MAX_HEIGHT;
    }

    @Override
    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    @Override
    public int getViewDistance() {
        return 10;
    }

    @Override
    public boolean isThundering() {
        return false;
    }

    @Override
    public boolean isClearWeather() {
        return true;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        metadata.setMetadata(metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return metadata.getMetadata(metadataKey);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return metadata.hasMetadata(metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        metadata.removeMetadata(metadataKey, owningPlugin);
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }

    private boolean populating;

    /**
     * A chunk touched for the first time is generated: the world's block populators run on it, then
     * ChunkPopulateEvent fires. Chunks first touched while populating are left as they are, as a
     * server keeps generation from cascading.
     */
    private void populate(CraftChunk c) {
        if (populating) return;
        populating = true;
        try {
            java.util.Random random = new java.util.Random(chunkKey(c.getX(), c.getZ()));
            for (BlockPopulator populator : populators) populator.populate(this, random, c);
            CraftEventFactory.callEvent(new org.bukkit.event.world.ChunkPopulateEvent(c));
        } finally {
            populating = false;
        }
    }
}
