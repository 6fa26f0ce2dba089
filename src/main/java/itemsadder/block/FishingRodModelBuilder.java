/*
 * Fills the fishing rod's vanilla conditional item definition: the on_false branch gets the base
 * model and the on_true branch the 'cast' status model. baseModel and textures must already be set
 * by buildBaseModel.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

/**
 * Builder for fishing rod items
 * Fishing rods have: base and cast (when fishing)
 */
public class FishingRodModelBuilder extends MaterialModelBuilder {

    public FishingRodModelBuilder(ItemTextureBase item) {
        super(item);
    }

    @Override
    void buildTextures() {
        ItemDefinitionAsset itemDefinitionAsset = new ItemDefinitionAsset(source.getMaterial());
        JSONObject jsonObject = itemDefinitionAsset.copyJson();

        // Keys were lower-cased and trimmed when loaded, so 'Cast' in the source also matches.
        ModelRef fallbackTrue = textures.get("cast");
        if (fallbackTrue == null) {
            throw new IllegalArgumentException("Fishing rod must have 'cast' status model");
        }

        JSONObject model = jsonObject.getJSONObject("model");
        JSONObject on_false = model.getJSONObject("on_false");
        on_false.put("model", baseModel.modelId);

        JSONObject on_true = model.getJSONObject("on_true");
        on_true.put("model", fallbackTrue.modelId);

        // Icons get only a warning, with no wrapWithSelectModel call.
        if (source.hasIcon()) {
            // TODO: Handle 'select' Model
            PluginLogger.warn("'" + source.getMaterial() + "' do not support icons yet. Create the 'item_model' manually. Skipping icon generation for: " + source.getNamespacedId());
        }

        applyHandAndGuiOptions(jsonObject);
        display = jsonObject;
    }
}
