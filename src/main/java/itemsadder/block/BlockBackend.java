/*
 * Declares the block operations that need the server's internal classes. The rest of the package
 * calls them through one implementation: model-block placement, per-material sound lookups,
 * neighbour, tick and light updates, and block-entity and registry queries.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BlockBackend {
    void placeModelBlock(Block block, PlacedCustomBlock customBlock);

    @Nullable
    Sound getBreakSound(Material material);

    @Nullable
    Sound getPlaceSound(Material material);

    @Nullable
    Sound getHitSound(Material material);

    @Nullable
    Sound getStepSound(Material material);

    Sound getFallSound(Material material);

    void updateNeighborShapes(Block block);

    void scheduleBlockTick(Block block);

    void setObserverPowered(Block block, boolean powered);

    boolean scheduleFluidTicks(Block block);

    void setLightLevel(Block block, int lightLevel);

    /**
     * In CraftBlockBackend, level 0 removes the neighbouring light blocks instead of placing any.
     */
    default void clearLight(Block block) {
        setLightLevel(block, 0);
    }

    boolean matchesBlockEntityData(Block block, NbtValueMatch condition);

    String getRegisteredBlockName(@NotNull Block block);
}
