/*
 * Produces the base model JSON and the item definition JSON for an item shown through one model.
 * buildBaseModel either copies the material's vanilla item model, reparents it and merges the
 * item's texture layers into it, or reads a ready model JSON from the item's resource file, and
 * stores a ModelRef in baseModel. buildTextures copies the material's vanilla item definition and
 * points its model at baseModel's id. It passes that model to wrapWithSelectModel when an icon id
 * exists, then stores the result in display. buildTextures reads baseModel, so buildBaseModel must
 * run first.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

import dev.lone.itemsadder.utils.json.FastJsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Builder for items with a single model, built either from texture layers
 * or loaded from a model file
 */
public class BasicModelBuilder extends ModelBuilder {

    public BasicModelBuilder(ItemTextureBase item) {
        super(item);
    }

    @Override
    void buildBaseModel() {
        // The local JSONObject named textures declared below shadows this field, so the textured
        // branch leaves this map empty.
        textures = new HashMap<>();
        if (source instanceof TexturedModelItem) {
            TexturedModelItem texturedModelItem = (TexturedModelItem) source;
            ItemModelAsset itemModelAsset = new ItemModelAsset(source.getMaterial());
            if (itemModelAsset.hasError()) {
                throw new IllegalArgumentException("Original model of material " + source.getMaterial() + " has errors", itemModelAsset.getError());
            }
            JSONObject modelJson = itemModelAsset.copyJson();
            // The copy keeps the vanilla texture entries but inherits its geometry from the item's
            // own base model.
            modelJson.put("parent", ((TexturedModelItem) source).getBaseModel());
            JSONObject textures = modelJson.getJSONObject("textures");
            if (textures == null) {
                textures = new JSONObject();
                modelJson.put("textures", textures);
            }
            Map<String, String> providedTextures = texturedModelItem.getTextures();
            // Vanilla layers the item doesn't supply are dropped so they can't show through;
            // 'normal' counts as layer0 because it is renamed below. These checks use the raw
            // keys, not the normalised ones.
            if (!providedTextures.containsKey("layer0") && !providedTextures.containsKey("normal")) {
                textures.remove("layer0");
            }
            if (!providedTextures.containsKey("layer1")) {
                textures.remove("layer1");
            }

            for (Map.Entry<String, String> entry : providedTextures.entrySet()) {
                String texturePath = entry.getKey();
                String finalBasePath = entry.getValue();

                String textureKey = texturePath.toLowerCase().trim();

                // Replace 'normal' with 'layer0'
                if (textureKey.equals("normal")) {
                    textureKey = "layer0";
                }

                // If two keys end up with the same name, as 'normal' and 'layer0' do, the one
                // iterated last wins.
                textures.put(textureKey, finalBasePath);
                PluginLogger.devLog("Set " + textureKey + " from " + finalBasePath);
            }

            if (!providedTextures.containsKey("particle")) {
                // The particle is the first texture in the map's iteration order, e.g.
                // {layer0=a:item/x} gives a:item/x; an empty map leaves any vanilla particle
                // untouched.
                String firstTexture = providedTextures.values().stream().findFirst().orElse(null);
                if (firstTexture != null) {
                    textures.put("particle", firstTexture);
                    PluginLogger.devLog("Set particle texture to " + firstTexture);
                }
            }

            baseModel = new ModelRef(source.getModelType(), source.getItemPath(), modelJson);
        } else {
            // Load from file system
            String itemPath = source.getItemPath();
            File modelFile = ItemRegistry.findResourceFile(itemPath);
            if (modelFile == null || !modelFile.exists()) {
                PluginLogger.devLog("Model asset file not found: " + itemPath);
                throw new IllegalArgumentException("Model asset file not found: " + itemPath);
            }
            PluginLogger.devLog("Using model asset file: " + modelFile.getAbsolutePath());
            try {
                JSONObject modelJson = FastJsonUtils.readJsonFile(modelFile);
                baseModel = new ModelRef(source.getModelType(), source.getItemPath(), modelJson);
            } catch (IOException e) {
                // Read failures surface as IllegalArgumentException, the same type as the
                // missing-file case.
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Override
    void buildTextures() {
        ItemDefinitionAsset itemDefinitionAsset = new ItemDefinitionAsset(source.getMaterial());
        JSONObject jsonObject = itemDefinitionAsset.copyJson();
        JSONObject model = jsonObject.getJSONObject("model");
        // Only a plain model root is handled; any other root type is rejected.
        if (!model.getString("type").equals("minecraft:model")) {
            throw new IllegalArgumentException("Unsupported material " + source.getMaterial() + " for now. Use another one or suggest it on GitHub.");
        }
        model.put("model", baseModel.modelId);

        if (source.getIconId() != null) {
            wrapWithSelectModel(model, source.getIconId());
        }

        applyHandAndGuiOptions(jsonObject);
        display = jsonObject;
    }
}
