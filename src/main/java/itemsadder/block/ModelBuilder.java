/*
 * Builds a ModelResult from an ItemTextureBase. build() runs the subclass hooks buildBaseModel and
 * buildTextures, which fill baseModel and textures. It then runs loadGeneratedModel and packs
 * these fields with display into the result. The generated model is set only when the source has
 * an icon: it is the generated item model asset's JSON with layer0 pointed at the source texture.
 * wrapWithSelectModel and applyHandAndGuiOptions edit a given model JSON in place.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import dev.lone.itemsadder.utils.json.FastJsonUtils;

/**
 * Base class responsible for building the final model references
 */
public abstract class ModelBuilder {
    final ItemTextureBase source;
    ModelRef baseModel;
    Map<String, ModelRef> textures;
    /**
     * Stays null when the source has no icon and no other code here assigns it.
     */
    @Nullable JSONObject generatedModel;
    /**
     * Never assigned in this class; build passes on whatever value it holds, possibly null.
     */
    JSONObject display;

    public ModelBuilder(ItemTextureBase source) {
        this.source = source;
    }

    void loadGeneratedModel() {
        // Without an icon, generatedModel keeps its prior value, which is null unless it was
        // assigned elsewhere.
        if (!source.hasIcon()) return;
        ItemModelAsset model = new ItemModelAsset("generated");

        if (model.hasError())
            throw new IllegalArgumentException("Original model has errors: " + model.getPath(), model.getError());

        JSONObject modelJson = model.copyJson();

        {
            JSONObject texturesJson = modelJson.getJSONObject("textures");
            // Creates the textures object when the asset has none, so layer0 can always be set.
            if (texturesJson == null) {
                texturesJson = new JSONObject();
                modelJson.put("textures", texturesJson);
            }
            texturesJson.put("layer0", source.getTexture());
        }

        generatedModel = modelJson;
    }

    void wrapWithSelectModel(JSONObject fallbackModel, String model) {
        JSONObject fallback = FastJsonUtils.copyJsonObject(fallbackModel);
        // If the model already has a fallback key, only that inner object becomes the new
        // fallback, so wrapping twice does not put one select inside another.
        if (fallback.containsKey("fallback")) fallback = fallback.getJSONObject("fallback");

        fallbackModel.clear();
        // Rewrites the object in place: the display contexts gui, ground and fixed show the given
        // model id, and every other context shows the saved fallback.
        fallbackModel
                .fluentPut("type", "select")
                .fluentPut("property", "display_context")
                .fluentPut("cases", new JSONArray().fluentAdd(new JSONObject()
                                .fluentPut("model",
                                        new JSONObject().fluentPut("type", "model")
                                                .fluentPut("model", model))
                                .fluentPut("when", new JSONArray().fluentAdd("gui").fluentAdd("ground").fluentAdd("fixed"))
                        )
                )
                .fluentPut("fallback", fallback);
    }

    abstract void buildBaseModel();

    abstract void buildTextures();

    public ModelResult build() {
        buildBaseModel();
        buildTextures();
        loadGeneratedModel();
        return new ModelResult(baseModel, textures, generatedModel, display);
    }

    void applyHandAndGuiOptions(JSONObject modelJson) {

        // Only non-null source options are written; when an option is null, any key already in the
        // JSON stays as it was.
        if (source.getTranslucent() != null)
            modelJson.put("hand_animation_on_swap", source.getTranslucent());

        if (source.getShaded() != null)
            modelJson.put("oversized_in_gui", source.getShaded());

        // set tints
        if (source.getCustomModelDataValue() != null) {
            // Tints go on the nested model object; when model is missing, no tints are added.
            JSONObject inner = modelJson.getJSONObject("model");
            if (inner != null) {
                JSONArray tints = new JSONArray();
                // Replaces any existing tints with a fresh array: the custom model data value
                // first, then the max durability value when present.
                inner.put("tints", tints);

                tints.add(new JSONObject()
                        .fluentPut("type", "custom_model_data")
                        .fluentPut("default", source.getCustomModelDataValue()));

                if (source.getMaxDurabilityValue() != null) {
                    tints.add(new JSONObject()
                            .fluentPut("type", "custom_model_data")
                            .fluentPut("default", source.getMaxDurabilityValue()));
                }
            }
        }
    }
}
