package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

/**
 * Base for placeable custom blocks; the render type is fixed at construction.
 */
public abstract class CustomBlock2 extends CustomItem implements BlockPlacer {
    public final RealBlockType renderType;
    @Nullable
    String placeSound;
    @Nullable
    String breakSound;

    public CustomBlock2(ConfigFile configFile, String namespace, String id, Material material, RealBlockType renderType) {
        super(configFile, namespace, id, material);
        this.renderType = renderType;
    }

    public boolean isNotTile() {
        return this.renderType != RealBlockType.TILE;
    }

    /**
     * Both shortcuts go through the subclass's placeDefault and placeBlock.
     */
    @Override
    public boolean placeSimple(Block block) {
        return this.placeDefault(block);
    }

    @Override
    public boolean placeWith(Block block, boolean applyPhysics) {
        return this.placeBlock(block, applyPhysics);
    }
    /**
     * Null means no custom sound is configured.
     */
    @Nullable
    public String getPlaceSound() {
        return placeSound;
    }

    public void setPlaceSound(String sound) {
        this.placeSound = sound;
    }

    @Nullable
    public String getBreakSound() {
        return breakSound;
    }

    public void setBreakSound(String sound) {
        this.breakSound = sound;
    }
}
