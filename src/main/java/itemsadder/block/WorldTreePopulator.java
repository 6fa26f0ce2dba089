/*
 * Spawns custom trees while chunks are populated. Each TreePopulator feature gets iterations
 * attempts per chunk. An attempt must pass a percentage chance roll, then picks a base column and
 * height. It then tries amount blocks scattered around that base, and the feature decides biome
 * and placement. While an attempt runs, the chunk's key is held in the static spawnedChunkKeys
 * set, which hasSpawnedAt exposes; generate attaches the populator to its world.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;

public class WorldTreePopulator extends WorldFeaturePopulator<TreePopulator> {

    public static final String POPULATOR_NAME = "tree_populator";

    public static List<WorldTreePopulator> treeList = new ArrayList();
    /**
     * Holds keys only while an attempt is in progress: spawnTrees adds the key before placing and
     * removes it afterwards.
     */
    public static HashSet spawnedChunkKeys = new HashSet();

    public WorldTreePopulator(World world) {
        super(world);
    }

    @Override
    protected String getType() {
        return POPULATOR_NAME;
    }

    @Override
    public void populate(@NotNull World world, @NotNull Random r, @NotNull Chunk source) {
        Iterator iter = this.features.iterator();

        while (iter.hasNext()) {
            TreePopulator feature = (TreePopulator) iter.next();

            // Each attempt rolls its own chance, so iterations 3 at chance 50 can spawn in zero to
            // three attempts.
            for (int i = 0; i < feature.iterations; ++i) {
                this.spawnTrees(source, r, feature);
            }
        }
    }

    public static boolean hasSpawnedAt(int x, int z) {
        return spawnedChunkKeys.contains(chunkKey(x, z));
    }

    @Override
    public void generate() {
        World worldInstance = this.getWorld();
        if (worldInstance == null) {
            PluginLogger.log("World is null in WorldTreePopulator. This is a bug.");
        } else if (!worldInstance.getPopulators().contains(this)) {
            // The contains check stops the populator being added twice when generate is called
            // again.
            worldInstance.getPopulators().add(this);
        }
    }

    @Override
    public void clearFeatures() {
        if (this.getWorld() == null) {
            PluginLogger.log("World is null in WorldTreePopulator. This is a bug.");
        } else {
            super.clearFeatures();
        }
    }

    private static int chunkKey(int x, int z) {
        // Shift binds tighter than XOR, so this is z ^ (x << 16); for example x=1, z=2 gives 65536
        // ^ 2 = 65538.
        return z ^ x << 16;
    }

    private boolean spawnTrees(Chunk chunk, Random r, TreePopulator feature) {
        double chance = PathUtils.randomChance();
        // A chance of -1 always passes. Otherwise the roll times 100 must not exceed
        // feature.chance, so chance 25 passes on a roll of 0.25 or less.
        if (feature.chance != -1.0d && chance * 100.0d > feature.chance) {
            return false;
        } else {
            // nextInt(15) gives a base column from 0 to 14.
            int x = r.nextInt(15);
            int y = 1;
            // When minHeight and maxHeight are both zero, no range is set and y stays 1 before
            // clamping.
            if (feature.minHeight != 0 || feature.maxHeight != 0) {
                y = PathUtils.randomBetween(r, feature.minHeight, feature.maxHeight);
            }

            y = this.clampHeight(y);
            int z = r.nextInt(15);
            spawnedChunkKeys.add(chunkKey(chunk.getX(), chunk.getZ()));
            boolean isSpawned = false;

            for (int i = 0; i < feature.amount; ++i) {
                // Offsets spread around the base by about a quarter of amount. With amount 8, offX
                // is nextInt(4) - 2, from -2 to 1, and offY is nextInt(2) - 1, from -1 to 0.
                // orDefault keeps each bound at least 1, since nextInt(0) throws; amount 1 gives
                // offsets of 0.
                int offX = r.nextInt(this.orDefault(feature.amount / 2, 1)) - feature.amount / 4;
                int offY = r.nextInt(this.orDefault(feature.amount / 4, 1)) - feature.amount / 8;
                int offZ = r.nextInt(this.orDefault(feature.amount / 2, 1)) - feature.amount / 4;
                // clampToChunk already yields 0 to 15, so the & 15 leaves the value unchanged and
                // blocks stay inside the chunk.
                int finalX = this.clampToChunk(x + offX) & 15;
                int finalY = this.clampHeight(y + offY);
                int finalZ = this.clampToChunk(z + offZ) & 15;
                Block block = chunk.getBlock(finalX, finalY, finalZ);
                // The spawn attempt runs only when the biome check passes, and logging depends on
                // a settings flag.
                if (feature.isAllowedBiome(block) && feature.trySpawnAt(block)) {
                    if (ItemsAdderSettings.logTreePopulators) {
                        PluginLogger.log("Spawned " + feature.placer.getNamespacedID() + " tree at " + LocationUtils.formatBlock(block) + " in world " + chunk.getWorld().getName() + " " + LocationUtils.formatBlockChunk(block));
                    }
                }
            }

            spawnedChunkKeys.remove(chunkKey(chunk.getX(), chunk.getZ()));
            return isSpawned;
        }
    }

    /**
     * Replaces zero or negative values with def.
     */
    int orDefault(int number, int def) {
        return number <= 0 ? def : number;
    }

    int clampToChunk(int x) {
        if (x < 0) {
            return 0;
        } else {
            return x > 15 ? 15 : Math.min(x, 15);
        }
    }

    /**
     * Keeps y between minY and maxY.
     */
    int clampHeight(int y) {
        if (y > maxY) {
            return maxY;
        } else {
            return y < minY ? minY : y;
        }
    }
}
