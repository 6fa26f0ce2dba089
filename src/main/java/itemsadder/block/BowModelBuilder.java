/*
 * Fills the bow's vanilla item definition with this item's models. The on_false branch gets the
 * base model. The on_true branch is a range whose entries are rebuilt from the pulling_N status
 * models, with pulling_0 as its fallback. baseModel and textures come from
 * MaterialModelBuilder.buildBaseModel, which has to run first.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Builder for bow items
 * Creates models for base, pulling_0, pulling_1, pulling_2, etc.
 */
public class BowModelBuilder extends MaterialModelBuilder {

    public BowModelBuilder(ItemTextureBase item) {
        super(item);
    }

    @Override
    void buildTextures() {
        ItemDefinitionAsset itemDefinitionAsset = new ItemDefinitionAsset(source.getMaterial());
        JSONObject jsonObject = itemDefinitionAsset.copyJson();

        JSONObject model = jsonObject.getJSONObject("model");
        JSONObject on_false = model.getJSONObject("on_false");
        JSONObject on_true = model.getJSONObject("on_true");

        on_false.put("model", baseModel.modelId);
        JSONArray entries = on_true.getJSONArray("entries");
        // Vanilla frames are removed so only this item's frames appear.
        entries.clear();

        // Collect pulling models
        List<Map.Entry<String, ModelRef>> pullings = textures.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith("pulling_"))
                .sorted(Comparator.comparingInt(entry -> {
                    // The suffix must be an integer; a key such as 'pulling_x' throws
                    // NumberFormatException.
                    return Integer.parseInt(entry.getKey().substring("pulling_".length()));
                }))
                .toList();

        // Set the first frame as the fallback
        String firstPullFrame = getStatusModel("pulling_0");
        if (firstPullFrame != null) {
            on_true.getJSONObject("fallback").put("model", firstPullFrame);
        }

        // Build entries for the pulling frames
        int lastIndex = pullings.size() - 1;
        int index = 0;
        for (Map.Entry<String, ModelRef> entry : pullings) {
            if (entry.getKey().equals("pulling_0")) {
                continue;
            }
            // Thresholds split the range evenly by frame count: with pulling_0 to pulling_2 the
            // size is 3, so pulling_1 gets 1/3 and pulling_2 gets 2/3; without pulling_0,
            // pulling_1 and pulling_2 get 0.5 and 1.0.
            entries.fluentAdd(new JSONObject()
                    .fluentPut("threshold", (double) (index + 1) / (lastIndex + 1))
                    .fluentPut("model", new JSONObject()
                            .fluentPut("type", "model")
                            .fluentPut("model", entry.getValue().modelId)
                    )
            );
            index++;
        }

        // Bows get no wrapWithSelectModel call for icons; only a warning is logged.
        if (source.hasIcon()) {
            // TODO: Handle 'select' Model
            PluginLogger.warn("'" + source.getMaterial() + "' do not support icons yet. Create the 'item_model' manually. Skipping icon generation for: " + source.getNamespacedId());
        }

        applyHandAndGuiOptions(jsonObject);
        display = jsonObject;
    }
}
