/*
 * Maps state tags to "namespace:path" model locations for a custom item, with "normal" as the
 * default tag. The single-model constructor stores its path under "normal", while the map
 * constructor keeps the given map reference. getItemPath, getIconPath and getModelType all resolve
 * through that map.
 */
package itemsadder.block;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

@Getter
public final class MultiModelItem extends ItemTextureBase {

    private final Map models;

    public MultiModelItem(String namespacedId, Material baseMaterial, String modelPath, @Nullable String display, @Nullable Boolean hasGeneratedTexture, @Nullable Boolean glider, @Nullable Integer dyeRgb, @Nullable Integer numericId) {
        super(namespacedId, baseMaterial, display, hasGeneratedTexture, glider, dyeRgb, numericId);
        models = new HashMap();
        models.put("normal", modelPath);
    }

    public MultiModelItem(String namespacedId, Material baseMaterial, Map models, @Nullable String display, @Nullable Boolean hasGeneratedTexture, @Nullable Boolean glider, @Nullable Integer dyeRgb, @Nullable Integer numericId) {
        super(namespacedId, baseMaterial, display, hasGeneratedTexture, glider, dyeRgb, numericId);
        this.models = models;
    }

    @Override
    public String getItemPath() {
        return getIconPath(null);
    }

    @Override
    public String getIconPath(@Nullable String tag) {
        if (tag == null) {
            tag = "normal";
        }

        String modelLoc = (String) models.get(tag);
        if (modelLoc == null) {
            // An unknown tag throws here, whereas getMetaPath returns null for one.
            throw new NullPointerException("Can't find status '" + tag + "' model for " + namespacedId);
        }

        // For example, "mypack:item/sword" becomes assets/mypack/models/item/sword.json; a
        // location with no colon makes index 1 throw ArrayIndexOutOfBoundsException.
        return "assets/" + modelLoc.split(":")[0] + "/models/" + modelLoc.split(":")[1] + ".json";
    }

    @Override
    public String getModelType() {
        String modelLoc = (String) models.get("normal");
        if (modelLoc == null) {
            throw new NullPointerException("Model location 'normal' is null for " + namespacedId);
        }
        return modelLoc;
    }

    @Override
    public String getMetaPath(String itemState) {
        // Returns null for an unknown state rather than throwing.
        return (String) models.get(itemState);
    }
}
