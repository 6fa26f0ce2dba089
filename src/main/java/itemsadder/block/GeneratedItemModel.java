package itemsadder.block;

import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

/**
 * A flat item model generated from one texture, such as the separate GUI icon of an item.
 */
public class GeneratedItemModel extends ItemModel {
    private final String texture;

    public GeneratedItemModel(Material material, String namespace, String id, @Nullable CustomItem customItem, String texture) {
        super(material, namespace, id, customItem);
        this.texture = texture;
    }

    public String buildModelPath(boolean withExtension, boolean withNamespace) {
        return (withNamespace ? getNamespace() + ":" : "") + "item/ia_auto/" + getId() + (withExtension ? ".json" : "");
    }

    @Override
    public String buildPath(boolean withExtension, boolean withNamespace) {
        return this.buildModelPath(withExtension, withNamespace);
    }

    @Override
    public List getTextures() {
        return Collections.singletonList(this.texture);
    }

    @Override
    public boolean hasCustomModel() {
        return true;
    }

    @Nullable
    @Override
    public String getParentModel() {
        return "item/generated";
    }
}
