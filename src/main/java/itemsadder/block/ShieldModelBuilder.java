/*
 * Builds shield graphics from model files only. Textured sources are rejected. The vanilla
 * conditional definition gets the 'blocking' status model on true and the base model on false.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

/**
 * Builder for shield items
 * Shields have: base and blocking
 */
public class ShieldModelBuilder extends MaterialModelBuilder {

    public ShieldModelBuilder(ItemTextureBase item) {
        super(item);
    }

    @Override
    void loadTextureLayers(TexturedModelItem texturedSource) {
        // MaterialModelBuilder.buildBaseModel calls this for TexturedModelItem sources, so
        // building a textured shield stops here.
        throw new IllegalArgumentException("Shield graphics cannot be created with textures. Use models instead: " + source.getNamespacedId());
    }

    @Override
    void buildTextures() {
        // Shields use the 'condition' model for blocking
        ItemDefinitionAsset itemDefinitionAsset = new ItemDefinitionAsset(source.getMaterial());
        JSONObject jsonObject = itemDefinitionAsset.copyJson();

        JSONObject model = jsonObject.getJSONObject("model");
        String blockingPath = getStatusModel( "blocking");
        // A missing 'blocking' model is only logged, and the build carries on.
        if (blockingPath == null) {
            // VERY badly designed model item
            PluginLogger.error("Shield graphics must have 'blocking' status model for blocking animation: " + source.getNamespacedId());
        }
        // Both branches are replaced whole, dropping whatever the vanilla branches held.
        model.fluentPut("on_true", new JSONObject()
                .fluentPut("model", blockingPath)
                .fluentPut("type", "model")
        ).fluentPut("on_false", new JSONObject()
                .fluentPut("model", baseModel.modelId)
                .fluentPut("type", "model")
        );

        // Icons get only a warning, with no wrapWithSelectModel call.
        if (source.hasIcon()) {
            // TODO: Handle 'select' Model
            PluginLogger.warn("'" + source.getMaterial() + "' do not support icons yet. Create the 'item_model' manually. Skipping icon generation for: " + source.getNamespacedId());
        }

        applyHandAndGuiOptions(jsonObject);
        display = jsonObject;
    }
}
