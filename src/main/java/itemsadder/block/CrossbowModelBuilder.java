/*
 * Fills the crossbow's vanilla item definition. The root's cases are rebuilt for 'arrow' and
 * 'rocket', and its fallback conditional gets the base model on false and a range of pulling_N
 * frames on true. This works like BowModelBuilder, one level deeper, and needs buildBaseModel to
 * have filled baseModel and textures first.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Builder for crossbow items
 * Crossbows have: arrow, rocket, and pulling states
 */
public class CrossbowModelBuilder extends MaterialModelBuilder {

    public CrossbowModelBuilder(ItemTextureBase item) {
        super(item);
    }

    @Override
    void buildTextures() {
        ItemDefinitionAsset itemDefinitionAsset = new ItemDefinitionAsset(source.getMaterial());
        JSONObject jsonObject = itemDefinitionAsset.copyJson();

        // The root model has cases
        // ┣━ when 'arrow' => show 'arrow' model
        // ┣━ when 'rocket' => show 'rocket' model
        // ┗━ otherwise => 'fallback', which is a conditional
        //      ┣━ on_true => pulling frames
        //      ┗━ on_false => show baseModel

        JSONObject model = jsonObject.getJSONObject("model");
        // getJSONObject returns null for a missing key, so a definition without this nesting fails
        // here with a NullPointerException.
        JSONObject fallback = model.getJSONObject("fallback");
        JSONObject on_false = fallback.getJSONObject("on_false");
        JSONObject on_true = fallback.getJSONObject("on_true");

        on_false.put("model", baseModel.modelId);
        JSONArray entries = on_true.getJSONArray("entries");
        // Vanilla frames are removed so only this item's frames appear.
        entries.clear();

        // Collect pulling models
        List<Map.Entry<String, ModelRef>> pullings = textures.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith("pulling_"))
                .sorted(Comparator.comparingInt(entry -> {
                    // The suffix must be an integer, or NumberFormatException is thrown.
                    return Integer.parseInt(entry.getKey().substring("pulling_".length()));
                }))
                .toList();

        // Set the first frame as the fallback
        String firstPullFrame = getStatusModel("pulling_0");
        if (firstPullFrame != null) {
            // Without pulling_0 the vanilla fallback model is left as it is.
            on_true.getJSONObject("fallback").put("model", firstPullFrame);
        }

        // Build entries for the pulling frames
        int lastIndex = pullings.size() - 1;
        int index = 0;
        for (Map.Entry<String, ModelRef> entry : pullings) {
            if (entry.getKey().equals("pulling_0")) {
                continue;
            }
            // The range is split evenly by frame count: for pulling_0, pulling_1 and pulling_2 the
            // size is 3, giving thresholds 1/3 and 2/3.
            entries.fluentAdd(new JSONObject()
                    .fluentPut("threshold", (double) (index + 1) / (lastIndex + 1))
                    .fluentPut("model", new JSONObject()
                            .fluentPut("type", "model")
                            .fluentPut("model", entry.getValue().modelId)
                    )
            );
            index++;
        }

        JSONArray cases = model.getJSONArray("cases");
        // Vanilla cases are dropped, and exactly two are added back below.
        cases.clear();

        // A missing 'arrow' or 'rocket' status falls back to the base model, so both cases still
        // point at a model.
        String arrowModel = getStatusModelOr("arrow", baseModel.modelId);
        String fireworkModel = getStatusModelOr("rocket", baseModel.modelId);

        cases
                .fluentAdd(new JSONObject()
                        .fluentPut("model", new JSONObject()
                                .fluentPut("type", "model")
                                .fluentPut("model", arrowModel)
                        )
                        .fluentPut("when", "arrow")
                )
                .fluentAdd(new JSONObject()
                        .fluentPut("model", new JSONObject()
                                .fluentPut("type", "model")
                                .fluentPut("model", fireworkModel)
                        )
                        .fluentPut("when", "rocket")
                )
        ;

        // Icons get only a warning here, with no wrapWithSelectModel call.
        if (source.hasIcon()) {
            // TODO: Handle 'select' Model
            PluginLogger.warn("'" + source.getMaterial() + "' do not support icons yet. Create the 'item_model' manually. Skipping icon generation for: " + source.getNamespacedId());
        }

        applyHandAndGuiOptions(jsonObject);
        display = jsonObject;
    }
}
