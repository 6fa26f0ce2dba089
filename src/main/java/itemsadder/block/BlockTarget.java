/*
 * Describes one side of a block replacement: either a vanilla Material or a placeable custom
 * block, parsed from a config string and used to test and name blocks. isCustom selects which of
 * the two fields is set, and the other stays null.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.block.Block;

public class BlockTarget {
    public boolean isCustom;
    public Material material;
    public PlacedCustomBlock customItem;

    public BlockTarget(final Material material) {
        this.isCustom = false;
        this.material = material;
    }

    public BlockTarget(final PlacedCustomBlock customItem) {
        this.isCustom = true;
        this.customItem = customItem;
    }

    public static BlockTarget fromString(final String string) {
        // Names known to the registry take priority. Anything else is tried as a Material name,
        // upper-cased so "stone" resolves to STONE, and an unknown name throws
        // IllegalArgumentException.
        if (!ItemRegistry.getInstance().hasItem(string)) {
            final Material mat = EnumParser.parseEnumOrNull(string.toUpperCase(), Material.class);
            if (mat == null) {
                throw new IllegalArgumentException("Unknown item/material: " + string);
            }
            return new BlockTarget(mat);
        } else {
            final CustomItem item = ItemRegistry.getInstance().getItem(string);
            if (item == null) {
                throw new IllegalArgumentException("Unknown item/material: " + string);
            }
            // A registered item that is not a PlacedCustomBlock cannot be a target.
            if (item instanceof PlacedCustomBlock) {
                return new BlockTarget((PlacedCustomBlock) item);
            }
            throw new IllegalArgumentException("Item is not placeable: " + string);
        }
    }

    public boolean matches(final Block actual) {
        if (this.isCustom) {
            // A custom match needs three things: the block looks custom, the region cache records
            // it as custom, and its stored id resolves to an item equal to this target. Failing
            // any one of them gives false.
            if (!PlacedCustomBlock.isCustomBlock(actual)) {
                return false;
            }
            final RegionCache data = ItemRegistry.getInstance().getRegionCache(actual);
            if (!data.isCustomBlock(actual)) {
                return false;
            }

            final PlacedCustomBlock blockItem = (PlacedCustomBlock) ItemRegistry.getInstance().getItem(data.getCustomBlockId(actual));
            if (blockItem == null) {
                return false;
            }

            return blockItem.equals(this.customItem);
        } else {
            return actual.getType().equals(this.material);
        }
    }

    public String describe() {
        if (this.isCustom) {
            return this.customItem.getDisplayName();
        }
        return this.material.toString();
    }
}
