/*
 * Builds trident graphics from model files only, rejecting textured sources. The 'throwing' status
 * model and the base model fill the on_true and on_false branches of the conditional under the
 * root's fallback. The root is then always passed to wrapWithSelectModel.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

/**
 * Builder for trident items
 * Tridents have: base and throwing
 */
public class TridentModelBuilder extends MaterialModelBuilder {

    public TridentModelBuilder(ItemTextureBase item) {
        super(item);
    }

    @Override
    void loadTextureLayers(TexturedModelItem texturedSource) {
        // This is reached through buildBaseModel for TexturedModelItem sources.
        throw new IllegalArgumentException("Trident graphics cannot be created with textures. Use models instead: " + source.getNamespacedId());
    }

    @Override
    void buildTextures() {
        // Tridents use the 'condition' model for throwing
        ItemDefinitionAsset itemDefinitionAsset = new ItemDefinitionAsset(source.getMaterial());
        JSONObject jsonObject = itemDefinitionAsset.copyJson();

        JSONObject model = jsonObject.getJSONObject("model");

        JSONObject fallback = model.getJSONObject("fallback");

        String throwingPath = getStatusModel( "throwing");
        // A missing 'throwing' model is only logged, and the build carries on.
        if (throwingPath == null) {
            // VERY badly designed model item
            PluginLogger.error("Trident graphics must have 'throwing' status model for throwing animation: " + source.getNamespacedId());
        }
        fallback.fluentPut("on_true", new JSONObject()
                        .fluentPut("model", throwingPath)
                        .fluentPut("type", "model")
                )
                .fluentPut("on_false", new JSONObject()
                        .fluentPut("model", baseModel.modelId)
                        .fluentPut("type", "model")
                )
        ;

        // Unlike the other status builders, wrapWithSelectModel is always called, with the icon id
        // or else the base model id.
        if (source.getIconId() != null) {
            wrapWithSelectModel(model, source.getIconId());
        } else {
            wrapWithSelectModel(model, baseModel.modelId);
        }

        applyHandAndGuiOptions(jsonObject);
        display = jsonObject;
    }
}
