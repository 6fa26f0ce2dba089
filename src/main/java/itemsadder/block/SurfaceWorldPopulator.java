/*
 * Places surface decorations of one world into each chunk passed to `populate`. Every feature gets
 * one `decorateChunk` pass per chunk. That pass rolls the feature's chance and picks a base x/z in
 * the chunk. It then tries up to 8 nearby columns for each of the feature's `amount` placements.
 * The height is taken from the heightmap, or in the Nether from a downward ray trace. `generate`
 * attaches this object to the world's populator list once, and `addFeature` also groups features
 * by block id in `byBlockId`.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

public class SurfaceWorldPopulator extends WorldFeaturePopulator<SurfaceDecoratorPopulator>
{
    public static final String TYPE_KEY = "surface_decorator";
    public static List<SurfaceWorldPopulator> worldPopulators = new ArrayList<>();
    private final boolean nether;
    /**
     * Maps a placer's `blockId` to the features placing that block.
     */
    public Map byBlockId;

    public SurfaceWorldPopulator(final World world) {
        super(world);
        this.byBlockId = new HashMap();
        // Fixed at construction from the world's environment; it switches height lookup to a ray
        // trace in `decorateChunk`.
        this.nether = (world.getEnvironment() == World.Environment.NETHER);
    }

    @Override
    protected String getType() {
        return "surface_decorator";
    }

    @Override
    public void generate() {
        final World world = this.getWorld();
        if (world == null) {
            PluginLogger.log("World is null in SurfaceDecorator. This is a bug.");
        }
        else if (!world.getPopulators().contains(this)) {
            world.getPopulators().add(this);
        }
    }

    @Override
    public void clearFeatures() {
        if (this.getWorld() == null) {
            PluginLogger.log("World is null in SurfaceDecorator. This is a bug.");
        }
        else {
            // Only the inherited features are cleared here; `byBlockId` keeps its entries.
            super.clearFeatures();
        }
    }

    @Override
    public void addFeature(final SurfaceDecoratorPopulator populator) {
        super.addFeature(populator);
        ((List)this.byBlockId.computeIfAbsent(populator.placer.blockId, integer -> new ArrayList())).add(populator);
    }

    public void populate(@NotNull final World world, @NotNull final Random rnd, @NotNull final Chunk source) {
        for (final SurfaceDecoratorPopulator populator : features) {
            this.decorateChunk(source, rnd, populator);
        }
    }

    private boolean decorateChunk(final Chunk src, final Random rnd, final SurfaceDecoratorPopulator populator) {
        double rndChance = PathUtils.randomChance();
        if (populator.chance != -1.0 && rndChance * 100.0 > populator.chance) {
            return false;
        }
        // `nextInt(15)` yields a base of 0..14 for x and z.
        final int chanceRnd_x = rnd.nextInt(15);
        final int chanceRnd_z = rnd.nextInt(15);
        int tries = 0;
        Block block = null;
        boolean result = false;
        int calc_x = 0;
        int calc_y = 0;
        int calc_z = 0;
        boolean spawnAt = false;
        // Each of the `amount` placements gets up to 8 tries; `spawnAt` and `tries` are reset
        // after every placement so the next one starts fresh.
        for (int i = 0; i < populator.amount; ++i) {
            while (!spawnAt && tries < 8) {
                ++tries;
                // With amount 8, `orDefault(4, 1)` gives bound 4, so the offset is -2..1. Offsets
                // are clamped to 0..15 rather than wrapped, so `& 0xF` leaves the value unchanged.
                // For amount below 2, the bound falls back to 1 and the offset is 0.
                calc_x = clampToChunk(chanceRnd_x + rnd.nextInt(orDefault(populator.amount / 2, 1)) - populator.amount / 4) & 0xF;
                calc_z = clampToChunk(chanceRnd_z + rnd.nextInt(orDefault(populator.amount / 2, 1)) - populator.amount / 4) & 0xF;
                // One above the highest motion-blocking, non-leaf block, i.e. the first free block
                // on the surface.
                calc_y = BlockHelper.getHeight(src, calc_x, calc_z, HeightMap.MOTION_BLOCKING_NO_LEAVES) + 1;
                if (this.nether) {
                    // In the Nether, the heightmap finds the roof, so a ray is cast with pitch 90,
                    // which faces straight down in Bukkit. It starts from the lower of `maxHeight`
                    // and the world's top. A miss abandons this feature for the whole chunk,
                    // including placements not yet made.
                    final Vector hit = RayTrace.rayTraceDistance(new Location(src.getWorld(), (double)(src.getX() * 16 + calc_x), (double)Math.min(populator.maxHeight, this.world.get().getMaxHeight()), (double)(src.getZ() * 16 + calc_z), 0.0f, 90.0f), Math.max(populator.maxHeight - populator.minHeight, this.world.get().getMinHeight()));
                    if (hit == null) {
                        return false;
                    }
                    calc_y = (int)hit.getY();
                }
                // A height outside the feature's range counts as a failed try, and a new column is
                // drawn.
                if (calc_y > populator.maxHeight || calc_y < populator.minHeight) {
                    spawnAt = false;
                }
                else {
                    block = src.getBlock(calc_x, calc_y, calc_z);
                    final Block switchBlock = block.getRelative(BlockFace.DOWN);
                    // A replaceable block below is rejected unless the feature allows water.
                    if (!populator.allowsWater && BlockHelper.isReplaceable(switchBlock)) {
                        spawnAt = false;
                    }
                    else {
                        spawnAt = (this.isReplaceable(block) && populator.isAllowedBiome(block) && populator.isAllowedMaterial(switchBlock.getType()));
                    }
                }
            }
            // `block` still refers to the last column tried, which is the one that passed.
            if (spawnAt) {
                populator.placeAt(block);
                if (ItemsAdderSettings.logSurfaceDecorators) {
                    PluginLogger.log("Spawned " + populator.placer.getNamespacedID() + " surface decoration at " + LocationUtils.formatBlock(src.getBlock(calc_x, calc_y, calc_z)) + " in world " + src.getWorld().getName() + " " + LocationUtils.formatBlockChunk(src.getBlock(calc_x, calc_y, calc_z)));
                }
            }
            spawnAt = false;
            tries = 0;
        }
        return result;
    }

    private boolean isReplaceable(final Block block) {
        return block.getType().isAir() || BlockHelper.getHandler().isInteractable(block.getType());
    }

    /**
     * Keeps `nextInt` bounds positive: 4 stays 4, while 0 or a negative value becomes the default.
     */
    public static int orDefault(final int value, final int defaultValue) {
        if (value > 0) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Pins a coordinate into 0..15, e.g. -2 becomes 0 and 17 becomes 15.
     */
    public static int clampToChunk(final int value) {
        if (value < 0) {
            return 0;
        }
        return Math.min(value, 15);
    }
}
