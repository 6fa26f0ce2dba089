package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

import dev.lone.itemsadder.utils.json.FastJsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Builder for models that must be based on specific materials (like Bow, Shield)
 * These materials have their own model definitions
 */
public abstract class MaterialModelBuilder extends ModelBuilder {

    /**
     * The source must be a TexturedModelItem or a MultiModelItem; any other type gets an empty
     * texture map and no base model.
     */
    public MaterialModelBuilder(ItemTextureBase source) {
        super(source);
    }

    @Override
    void buildBaseModel() {
        // Reset on every call so status models from an earlier build never carry over.
        textures = new HashMap<>();

        if (source instanceof TexturedModelItem) {
            TexturedModelItem texturedSource = (TexturedModelItem) source;
            loadTextureLayers(texturedSource);
        } else if (source instanceof MultiModelItem) {
            MultiModelItem multiModelSource = (MultiModelItem) source;
            loadModelFiles(multiModelSource);
        }
    }

    /**
     * Load models from file paths (for MultiModelItem)
     */
    void loadModelFiles(MultiModelItem multiModelSource) {
        Map<String, String> modelMap = multiModelSource.getModels();
        modelMap.forEach((modelType, modelPath) -> {
            // Keys are matched in lower case without surrounding spaces, so " Pulling_1 " and
            // "pulling_1" name the same status.
            modelType = modelType.toLowerCase().trim();

            String itemPath = source.getIconPath(modelType);
            String modelId = source.getMetaPath(modelType);
            JSONObject modelJson = null;

            // Load from file system
            File modelFile = ItemRegistry.findResourceFile(itemPath);
            // A missing asset is accepted only for ids in the "minecraft:" namespace, and only if
            // that id is a known vanilla model. Such refs keep a null JSON.
            if (modelFile == null || !modelFile.exists()) {
                // don't error if it's from minecraft. Example: minecraft:item/bow_pulling_2
                if (!modelId.startsWith("minecraft:")) {
                    PluginLogger.devLog("Model asset file not found: " + itemPath);
                    throw new IllegalArgumentException("Model asset file not found: " + itemPath);
                } else {
                    if (!ItemRegistry.getInstance().settings.hasModel(modelId)) {
                        throw new IllegalArgumentException("Model '" + modelId + "' is not a valid vanilla model. Item: " + source.getNamespacedId());
                    }
                }
            } else {
                PluginLogger.devLog("Using model asset file: " + modelFile.getAbsolutePath());
                try {
                    modelJson = FastJsonUtils.readJsonFile(modelFile);
                } catch (IOException e) {
                    // Wraps the I/O failure so every load problem reaches callers as
                    // IllegalArgumentException.
                    throw new IllegalArgumentException("Failed to load JSON model: " + PathUtils.displayPath(modelFile), e);
                }
            }

            ModelRef modelRef = new ModelRef(modelId, itemPath, modelJson);
            // "normal" becomes the base model; every other key becomes a status model. A later
            // duplicate key after normalisation replaces the earlier one.
            if (modelType.equals("normal")) {
                baseModel = modelRef;
            } else {
                textures.put(modelType, modelRef);
            }
        });
    }

    /**
     * Load texture layers from a textured material item
     */
    void loadTextureLayers(TexturedModelItem texturedSource) {
        // Load the original model of the material
        ItemModelAsset originalAsset = new ItemModelAsset(source.getMaterial());
        // Every status model is a copy of this material's own model, so a broken original makes
        // all of them unusable.
        if (originalAsset.hasError()) {
            throw new IllegalArgumentException("Original model of material '" + source.getMaterial() + "' has errors", originalAsset.getError());
        }

        // Each entry becomes a status model using its texture as layer0
        Map<String, String> textures = texturedSource.getTextures();
        // Only layer0 is replaced; all other keys and textures of the original model are kept in
        // each copy.
        textures.forEach((key, texturePath) -> {
            key = key.toLowerCase().trim();
            // Create a copy of the parent model asset
            JSONObject modelJson = originalAsset.copyJson();
            // Replace the layer0 texture with the custom texture
            modelJson.getJSONObject("textures").put("layer0", texturePath);

            String modelId = source.getMetaPath(key);
            String itemPath = source.getIconPath(key);

            ModelRef modelRef = new ModelRef(modelId, itemPath, modelJson);
            if (key.equals("normal")) {
                baseModel = modelRef;
            } else {
                // Writes to the field, not to the local map of the same name being iterated.
                this.textures.put(key, modelRef);
            }
        });
    }

    @Nullable
    String getStatusModel(String status) {
        // Returns null when the status is absent.
        return getStatusModelOr(status, null);
    }

    /**
     * Get the model id for a specific status (e.g., "arrow", "rocket")
     */
    @Nullable
    String getStatusModelOr(String status, @Nullable String defaultModel) {
        // Keys are already lower case, so status must be given in lower case to match. Returns
        // only the model id, never the ModelRef.
        return textures.entrySet()
                .stream().filter(entry -> entry.getKey().equals(status))
                .map(entry -> entry.getValue().modelId)
                .findFirst().orElse(defaultModel);
    }
}
