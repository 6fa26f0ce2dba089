/*
 * Abstract base for custom blocks that can be placed in the world, holding the render type and
 * optional place and break permission suffixes. placeSimple forwards to placeDefault and placeWith
 * to placeBlock. A subclass therefore supplies placeBlock, placeDefault and placeAt and may also
 * override the forwarding methods.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

public abstract class CustomBlock2 extends CustomItem implements BlockPlacer {
    public final RealBlockType renderType;
    /**
     * Null until a setter assigns it; package-private, so classes in this package can also set it
     * directly.
     */
    @Nullable
    String placePermissionSuffix;
    @Nullable
    String breakPermissionSuffix;

    public CustomBlock2(ConfigFile configFile, String namespace, String id, Material material, RealBlockType renderType) {
        super(configFile, namespace, id, material);
        this.renderType = renderType;
    }

    /**
     * True for every render type except TILE.
     */
    public boolean isNotTile() {
        return this.renderType != RealBlockType.TILE;
    }

    @Override
    public boolean placeSimple(Block block) {
        return this.placeDefault(block);
    }

    @Override
    public boolean placeWith(Block block, boolean applyPhysics) {
        return this.placeBlock(block, applyPhysics);
    }
    /**
     * Null means no permission suffix is configured.
     */
    @Nullable
    public String getPlacePermissionSuffix() {
        return placePermissionSuffix;
    }

    /**
     * Passing null clears the suffix, which the getter then reports as unconfigured.
     */
    public void setPlacePermissionSuffix(String suffix) {
        this.placePermissionSuffix = suffix;
    }

    @Nullable
    public String getBreakPermissionSuffix() {
        return breakPermissionSuffix;
    }

    public void setBreakPermissionSuffix(String suffix) {
        this.breakPermissionSuffix = suffix;
    }
}
