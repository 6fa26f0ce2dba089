package itemsadder.block;

import java.util.Map;

import lombok.Getter;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

/**
 * The TexturedModelItem class represents an item whose models are generated from textures.
 */
@Getter
public final class TexturedModelItem extends ItemTextureBase {

    private final String baseModel;
    private final Map textures;

    /**
     * Constructs a new TexturedModelItem object with the given parameters.
     *
     * @param namespacedId The namespaced ID of the item.
     * @param baseMaterial The base material of the item.
     * @param baseModel The base model of the item.
     * @param textures The textures of the item.
     * @param display The display name of the item.
     * @param hasGeneratedTexture Whether the item has a generated texture.
     * @param glider Whether the item is a glider.
     * @param dyeRgb The dye RGB value of the item.
     * @param numericId The numeric ID of the item.
     */
    public TexturedModelItem(String namespacedId, Material baseMaterial, String baseModel, Map textures, @Nullable String display, @Nullable Boolean hasGeneratedTexture, @Nullable Boolean glider, @Nullable Integer dyeRgb, @Nullable Integer numericId) {
        super(namespacedId, baseMaterial, display, hasGeneratedTexture, glider, dyeRgb, numericId);
        this.baseModel = baseModel;
        this.textures = textures;
    }

    /**
     * Gets the path to the item's JSON file.
     *
     * @return The path to the item's JSON file.
     */
    @Override
    public String getItemPath() {
        // Paths derive from the id alone; "ns:sword" gives
        // "assets/ns/models/item/ia_auto/sword.json". The id must contain a colon.
        return "assets/" + namespacedId.split(":")[0] + "/models/item/ia_auto/" +
               namespacedId.split(":")[1] + ".json";
    }

    /**
     * Gets the path to the item's JSON file.
     *
     * @param tag The optional tag to use in place of the "normal" tag.
     * @return The path to the item's JSON file.
     */
    @Override
    public String getIconPath(@Nullable String tag) {
        // Null, empty and "normal" all map to the base file; any other tag adds a suffix, so
        // "open" gives "..._open.json".
        if (tag == null || tag.isEmpty() || tag.equals("normal")) {
            return getItemPath();
        }
        return "assets/" + namespacedId.split(":")[0] + "/models/item/ia_auto/" +
               namespacedId.split(":")[1] + "_" + tag + ".json";
    }

    /**
     * Gets the model location of the item.
     *
     * @return The model location of the item.
     */
    @Override
    public String getModelType() {
        // Same location as getItemPath without "assets", "models" or ".json"; "ns:sword" gives
        // "ns:item/ia_auto/sword".
        return namespacedId.split(":")[0] + ":item/ia_auto/" +
               namespacedId.split(":")[1];
    }

    /**
     * Gets the model location of the item for the given tag.
     *
     * @param tag The optional tag to use in place of the "normal" tag.
     * @return The model location of the item for the given tag.
     */
    @Override
    public String getMetaPath(String tag) {
        // Uses the same tag rule as getIconPath, so both name the same model.
        if (tag == null || tag.isEmpty() || tag.equals("normal")) {
            return getModelType();
        }
        return namespacedId.split(":")[0] + ":item/ia_auto/" +
               namespacedId.split(":")[1] + "_" + tag;
    }
}
