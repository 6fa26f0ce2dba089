/*
 * Describes the item model asset for a material and an optional custom item. Path, textures and
 * parent model come from the custom item where it supplies them. Otherwise an auto path under
 * item/ia_auto is used, and the parent is chosen from the placed block's render type or from the
 * ItemModelAsset built for the material.
 */
package itemsadder.block;

import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

public class ItemModel extends CustomContent {

    @Nullable
    public final CustomItem customItem;
    public final Material material;
    ItemModelAsset modelMaker;

    public ItemModel(Material material, String namespace, String id, @Nullable CustomItem customItem) {
        super(namespace, id);

        this.material = material;
        this.customItem = customItem;
        modelMaker = new ItemModelAsset(material);
    }

    /**
     * Bare path without ".json" or namespace.
     */
    public String getModelPath() {
        return buildPath(false, false);
    }

    /**
     * Example: namespace "ns", id "ruby" and both flags true give "ns:item/ia_auto/ruby.json". The
     * custom item's own path is used only when a custom item exists and reports no custom model.
     */
    public String buildPath(boolean withExtension, boolean withNamespace) {
        // hasCustomModel throws when customItem is null, so it is only consulted when a custom
        // item is present; otherwise the fallback path below is used.
        if (customItem != null && hasCustomModel()) {
            return (withNamespace ? getNamespace() + ":" : "") + "item/ia_auto/" + getId() +
                    (withExtension ? ".json" : "");
        }

        if (customItem != null) {
            return customItem.getPath(withExtension, withNamespace);
        }

        return (withNamespace ? getNamespace() + ":" : "") + "item/ia_auto/" + getId() +
                (withExtension ? ".json" : "");
    }

    public List getTextures() {
        if (customItem != null) {
            return customItem.getTextures();
        }

        // Shared immutable empty list when there is no custom item.
        return Collections.EMPTY_LIST;
    }

    /**
     * Throws instead of returning false when there is no custom item, so callers must check
     * customItem first.
     */
    public boolean hasCustomModel() {
        if (customItem != null) {
            return customItem.hasCustomModel();
        }

        throw new RuntimeException("Cannot generate model for "
                + this+", no texture or custom item provided.");
    }

    @Nullable
    public String getParentModel() {
        // A parent set on the custom item wins over every rule below.
        if (customItem != null && customItem.getParentModel() != null) {
            return customItem.getParentModel();
        }

        // Only a PlacedCustomBlock can return here: TILE gives "block/base/block_tile" and the
        // three REAL kinds give "block/cube_all". A plain block material or any other render type
        // falls through.
        if (material.isBlock() || customItem instanceof PlacedCustomBlock) {
            if (customItem instanceof PlacedCustomBlock) {
                PlacedCustomBlock block = (PlacedCustomBlock) customItem;

                switch (block.renderType) {
                    case TILE:
                        return "block/base/block_tile";
                    case REAL:
                    case REAL_TRANSPARENT:
                    case REAL_NOTE:
                        return "block/cube_all";
                }
            }
        }

        // An error in the generated asset falls back to "item/generated".
        if (modelMaker.hasError()) {
            return "item/generated";
        }
        // Potions, and any parent not ending in "item/generated", use the parent itself; other
        // items use the asset's model reference.
        if (material == Material.POTION ||
                material == Material.SPLASH_POTION ||
                material == Material.LINGERING_POTION
                || !modelMaker.getParent().endsWith("item/generated")) {
            return this.modelMaker.getParent();
        } else
            return this.modelMaker.getModelReference();
    }
}
