/*
 * Holds one item's compiled output in final fields: base model, item definition JSON, optional
 * extra JSON, status models by name, and the list of referenced textures. The constructor rejects
 * null for the item definition, status models and texture list, while model and extraJson may be
 * null.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;

import org.jetbrains.annotations.Nullable;

public class CompiledItem {
    @Getter
    private final ModelRef model;
    @Getter
    private final JSONObject itemJson;
    @Getter
    @Nullable
    private final JSONObject extraJson;
    @Getter
    private final Map<String, ModelRef> statusModels;
    @Getter
    private final List usedTextures;

    /**
     * ItemGraphicsCompiler passes the builder's display JSON as itemDefinition and its generated
     * JSON as extraJson.
     */
    public CompiledItem(ModelRef model, Map statusModels, @Nullable JSONObject extraJson, List usedTextures, JSONObject itemDefinition) {
        this.model = model;
        this.itemJson = Objects.requireNonNull(itemDefinition, "itemJson cannot be null");
        this.extraJson = extraJson;
        this.statusModels = Objects.requireNonNull(statusModels, "statusModelsJsons cannot be null");
        this.usedTextures = Objects.requireNonNull(usedTextures, "usedModelsTextures cannot be null");
    }
}
