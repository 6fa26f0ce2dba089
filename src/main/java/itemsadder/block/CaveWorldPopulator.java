/*
 * Holds the cave decorators of one world and places them from a list of air blocks handed to
 * `decorate`. `addFeature` widens `minDecoratorY`/`maxDecoratorY` to cover every added feature's
 * height range. `decorate` rolls the chance and picks a number of attempts. `findStartIndex` then
 * chooses a starting index whose block lies in the feature's height range. From that index onward,
 * blocks that pass the floor or ceiling, replace, biome and material checks receive the
 * decoration. `clearFeatures` unregisters the listener before dropping the features.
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
import org.bukkit.block.BlockFace;

public class CaveWorldPopulator extends WorldFeaturePopulator<CaveDecoratorPopulator> implements ManagedListener
{
    private static final String TYPE_KEY = "cave_decorator";
    public static List<CaveWorldPopulator> worldPopulators = new ArrayList<>();
    /**
     * Same populators as `worldPopulators`, indexed by world UID.
     */
    public static Map<java.util.UUID, CaveWorldPopulator> byWorld = new HashMap();
    /**
     * The bounds start at 0..255 and can only widen. A feature with `minHeight` -64 lowers the
     * minimum to -64, while one with `maxHeight` 100 leaves the maximum at 255.
     */
    public int minDecoratorY;
    public int maxDecoratorY;

    public CaveWorldPopulator(final World world) {
        super(world);
        this.minDecoratorY = 0;
        this.maxDecoratorY = 255;
    }

    @Override
    protected String getType() {
        return "cave_decorator";
    }

    @Override
    public void generate() {
    }

    @Override
    public void clearFeatures() {
        // Unregistering first stops this listener from being called while the feature list is
        // being cleared.
        ManagedListener.super.unregister();
        super.clearFeatures();
    }

    @Override
    public void addFeature(final CaveDecoratorPopulator populator) {
        super.addFeature(populator);
        if (populator.minHeight < this.minDecoratorY) {
            this.minDecoratorY = populator.minHeight;
        }
        if (populator.maxHeight > this.maxDecoratorY) {
            this.maxDecoratorY = populator.maxHeight;
        }
    }

    public boolean decorate(final List airBlocksAbove, final Chunk chunk, final Random random, final CaveDecoratorPopulator populator)
    {
        // The chance roll uses `PathUtils.randomChance`, not the passed `Random`. A chance of -1.0
        // always passes.
        double rndChance = PathUtils.randomChance();
        if (populator.chance != -1.0 && rndChance * 100.0 > populator.chance) {
            return false;
        }

        // With amount 3, `nextInt(3) + 1` gives 1..3 attempts.
        int attempts = populator.amount > 0
                ? random.nextInt(populator.amount) + 1
                : 1; // at least one attempt when amount is not positive

        int currentAttempts = 0;

        // A null start means no block in the list lies within the feature's height range, so
        // nothing is placed.
        Integer randomBlockIndex = findStartIndex(airBlocksAbove, populator, attempts, random);
        if(randomBlockIndex == null)
        {
            return false;
        }

        boolean result = false;
        // `currentAttempts` counts successful placements only. The loop therefore ends after
        // `attempts` decorations or at the end of the list, skipping blocks outside the height
        // range.
        for (int i = randomBlockIndex; i < airBlocksAbove.size() && (currentAttempts < attempts); i++) {
            Block highest = (Block) airBlocksAbove.get(i);
            if (highest.getY() > populator.maxHeight || highest.getY() < populator.minHeight) {
                continue;
            }
            Block below = highest.getRelative(BlockFace.DOWN);
            // Below must be non-replaceable unless water is allowed or the decorator hangs from the
            // ceiling. SURFACE needs a solid floor; CEILING needs a solid block above; any other
            // position passes.
            if ((populator.allowsWater || populator.position == DecoratorPosition.CEILING || !BlockHelper.isReplaceable(below))
                    && (populator.position == DecoratorPosition.SURFACE
                    ? below.getType().isSolid()
                    : populator.position != DecoratorPosition.CEILING || highest.getRelative(BlockFace.UP).getType().isSolid())
            ) {
                // The target must itself be air or interactable, its biome allowed, and the block
                // below accepted by `isAllowedMaterial`.
                if (isReplaceable(highest) && populator.isAllowedBiome(highest) && populator.isAllowedMaterial(below.getType())) {
                    populator.placeAt(highest);
                    result = true;
                    currentAttempts++;
                    if (ItemsAdderSettings.logCaveDecoratorsGeneration) {
                        PluginLogger.log("Spawned " + populator.placer.getNamespacedID() + " cave decoration at " + LocationUtils.formatBlock(highest) + " in world " + chunk.getWorld().getName() + " " + LocationUtils.formatBlockChunk(highest) + " - scanned " + airBlocksAbove.size() + " AIR blocks.");
                    }
                }
            }
        }

        return result;
    }

    private boolean isReplaceable(final Block block) {
        // A spot counts as free when it is any air type or a material the block handler reports as
        // interactable.
        return block.getType().isAir() || BlockHelper.getHandler().isInteractable(block.getType());
    }

    // Picks a random index into the list whose block lies within the populator's height range
    private static Integer findStartIndex(final List airBlocksAbove, final CaveDecoratorPopulator populator, final int attempts, final Random random)
    {
        // Limiting the random start to size minus attempts leaves room for `attempts` entries
        // after it: with 10 blocks and 3 attempts, the start is 0..6. When that is not positive,
        // the whole list is used, and an empty list yields null.
        int maxIterations = airBlocksAbove.size() - attempts;
        if(maxIterations <= 0)
        {
            maxIterations = airBlocksAbove.size();
        }
        if(maxIterations <= 0)
        {
            return null;
        }

        int randomBlockIndex = random.nextInt(maxIterations);
        Block highest = (Block) airBlocksAbove.get(randomBlockIndex);
        // A random pick already in range is accepted directly, skipping the scan.
        if(highest.getY() <= populator.maxHeight && highest.getY() >= populator.minHeight)
        {
            return randomBlockIndex;
        }

        Integer minAllowedBlockIndex = null;
        Integer maxAllowedBlockIndex = null;
        // The scan finds the first and last in-range indices. It stops at the first block above
        // `maxHeight`, so it treats the list as ordered by rising Y.
        for (int k = 0, len = airBlocksAbove.size(); k < len; k++)
        {
            Block candidate = (Block) airBlocksAbove.get(k);

            if(candidate.getY() < populator.minHeight)
            {
                continue;
            }

            if(candidate.getY() > populator.maxHeight)
            {
                break;
            }

            if(candidate.getY() < populator.minHeight)
            {
                continue;
            }

            if(minAllowedBlockIndex == null)
            {
                minAllowedBlockIndex = k;
            }

            if(candidate.getY() <= populator.maxHeight)
            {
                maxAllowedBlockIndex = k;
            }
        }

        // Both stay null when no block in the list lies within the height range.
        if(minAllowedBlockIndex == null || maxAllowedBlockIndex == null)
        {
            return null;
        }

        // Every in-range index, including the top one, can be chosen as a start.
        int availableRangeSize = maxAllowedBlockIndex - minAllowedBlockIndex + 1;
        if(availableRangeSize <= 0)
        {
            return null;
        }

        // With in-range indices 4 through 7, the range size is 4 and the start is 4..7.
        randomBlockIndex = minAllowedBlockIndex + random.nextInt(availableRangeSize);
        Block chosen = (Block) airBlocksAbove.get(randomBlockIndex);
        if(chosen.getY() <= populator.maxHeight && chosen.getY() >= populator.minHeight)
        {
            return randomBlockIndex;
        }

        return null;
    }
}
