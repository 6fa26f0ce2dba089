/*
 * Reuses BasicModelBuilder's base model but always builds the item definition from paper's vanilla
 * definition, whatever the item's material, and adds a dye tint for leather armor.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import org.bukkit.Material;

/**
 * Builder for items whose item definition is based on the paper one
 */
public class PaperModelBuilder extends BasicModelBuilder {

    public PaperModelBuilder(ItemTextureBase item) {
        super(item);
    }

    @Override
    void buildTextures() {
        ItemDefinitionAsset itemDefinitionAsset = new ItemDefinitionAsset(Material.PAPER);
        JSONObject jsonObject = itemDefinitionAsset.copyJson();
        JSONObject model = jsonObject.getJSONObject("model");
        if (!model.getString("type").equals("minecraft:model")) {
            // The message names the item's own material, even though paper's definition is the one
            // checked.
            throw new IllegalArgumentException("Unsupported material " + source.getMaterial() + " for now. Use another one or suggest it on GitHub.");
        }
        model.put("model", baseModel.modelId);

        // Add tint if necessary
        if (ItemUtils.isLeatherArmor(source.getMaterial())) {
            // Leather armor gets a single dye tint source so the model can be recoloured; other
            // materials get no tints.
            JSONArray tints = new JSONArray();
            tints.fluentAdd(new JSONObject().fluentPut("default", 0xFFA06540).fluentPut("type", "dye"));
            model.put("tints", tints);
        }
        // Unlike BasicModelBuilder, there is no wrapWithSelectModel call here; icons only log a
        // warning.
        if (source.hasIcon()) {
            // TODO: Handle 'select' Model
            PluginLogger.warn("'" + source.getMaterial() + "' do not support icons yet. Create the 'item_model' manually. Skipping icon generation for: " + source.getNamespacedId());
        }

        applyHandAndGuiOptions(jsonObject);
        display = jsonObject;
    }
}
