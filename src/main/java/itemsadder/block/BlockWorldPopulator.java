/*
 * Scatters ore-like veins of custom blocks into chunks of one world. `addFeature` stores each
 * `OreVeinPopulator` in the inherited feature list and also groups it in `byBlockId`. `generate`
 * adds this object to the world's populator list once. `populate` runs per chunk: it rolls each
 * feature's chance, then places `veinsPerChunk` veins. For each block in a vein, `spawnRandomly`
 * picks chunk-local coordinates and `trySpawn` places the block only where the feature allows it.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;

public class BlockWorldPopulator extends WorldFeaturePopulator<OreVeinPopulator>
{
    public static final String TYPE_KEY = "block_populator";
    /**
     * Shared list of populators of this type, created empty by the static initializer.
     */
    public static List<BlockWorldPopulator> worldPopulators;
    /**
     * Maps a placer's `blockId` to the list of features that place that block; it is emptied
     * together with the feature list in `clearFeatures`.
     */
    public final Map byBlockId;

    public BlockWorldPopulator(final World world) {
        super(world);
        this.byBlockId = new HashMap();
    }

    @Override
    protected String getType() {
        return "block_populator";
    }

    @Override
    public void addFeature(final OreVeinPopulator populator) {
        super.addFeature(populator);
        ((List)this.byBlockId.computeIfAbsent(populator.placer.blockId, integer -> new ArrayList())).add(populator);
    }

    @Override
    public void generate() {
        final World world = this.getWorld();
        if (world == null) {
            PluginLogger.log("World is null in WorldTreePopulator. This is a bug.");
        }
        else if (!world.getPopulators().contains(this)) {
            world.getPopulators().add(this);
        }
    }

    @Override
    public void clearFeatures() {
        if (this.getWorld() == null) {
            PluginLogger.log("World is null in WorldTreePopulator. This is a bug.");
        }
        else {
            // The inherited feature list and `byBlockId` are cleared together, so they always
            // describe the same set of features.
            super.clearFeatures();
            this.byBlockId.clear();
        }
    }

    public void populate(@NotNull final World world, @NotNull final Random rnd, @NotNull final Chunk chunk) {
        for (final OreVeinPopulator populator : features) {
            // A chance of -1.0 means the feature always runs. Otherwise a roll from 0 to 100 above
            // the chance skips it: with chance 25, only rolls up to 25 pass, so about a quarter of
            // chunks.
            if (populator.chance != -1.0 && rnd.nextDouble() * 100.0 > populator.chance) {
                continue;
            }
            this.spawnAttempts(rnd, populator, chunk);
        }
    }

    private void spawnAttempts(@NotNull final Random rnd, final OreVeinPopulator populator, @NotNull final Chunk chunk) {
        for (int generation = 0; generation < populator.veinsPerChunk; ++generation) {
            this.spawnRandomly(chunk, rnd, populator);
        }
    }

    private void spawnRandomly(final Chunk chunk, final Random rnd, final OreVeinPopulator populator) {
        // The vein centre is chunk-local: x and z are in 0..15, and y is drawn from the feature's
        // height range and then clamped to this populator's bounds.
        final int rand_x = rnd.nextInt(16);
        final int rand_y = this.clampY(PathUtils.randomBetween(rnd, populator.minHeight, populator.maxHeight));
        final int rand_z = rnd.nextInt(16);
        for (int j = 0; j < populator.amount; ++j) {
            // Each vein block is offset around the centre, and `& 0xF` wraps x into 0..15 so
            // `chunk.getBlock` stays inside the chunk. With amount 8, `nextInt(4) - 2` gives
            // -2..1, and a centre x of 0 with offset -2 wraps to 14. `Math.max(..., 2)` keeps the
            // `nextInt` bound positive when amount is below 4.
            final int calc_x = rand_x + rnd.nextInt(Math.max(populator.amount / 2, 2)) - populator.amount / 4 & 0xF;
            // The vertical spread is half the horizontal one. With amount 8, `nextInt(2) - 1`
            // gives -1..0. The result is clamped rather than wrapped.
            final int calc_y = this.clampY(rand_y + rnd.nextInt(Math.max(populator.amount / 4, 2)) - populator.amount / 8);
            final int calc_z = rand_z + rnd.nextInt(Math.max(populator.amount / 2, 2)) - populator.amount / 4 & 0xF;
            this.trySpawn(chunk.getBlock(calc_x, calc_y, calc_z), chunk, populator);
        }
    }

    private void trySpawn(final Block block, final Chunk chunk, final OreVeinPopulator populator) {
        // A block is placed only where the feature's replace rule and biome filter both accept it;
        // otherwise that vein block is silently skipped.
        if (!populator.canReplace(block) || !populator.isAllowedBiome(block)) {
            return;
        }
        populator.placeAt(block);
        if (ItemsAdderSettings.logBlockPopulators) {
            PluginLogger.log("Spawned " + populator.placer.getNamespacedID() + " custom block at " + LocationUtils.formatBlock(block) + " in world " + chunk.getWorld().getName() + " " + LocationUtils.formatBlockChunk(block));
        }
    }

    /**
     * Pins y into the inherited `minY`..`maxY` bounds, e.g. with bounds 0..255, a value of 300
     * becomes 255 and -5 becomes 0.
     */
    int clampY(final int y) {
        if (y > super.maxY) {
            return super.maxY;
        }
        if (y < super.minY) {
            return super.minY;
        }
        return y;
    }

    static {
        BlockWorldPopulator.worldPopulators = new ArrayList();
    }
}
