/*
 * Holds a model id, a texture path and optional override JSON for one model reference.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

import org.jetbrains.annotations.Nullable;

public class ModelRef {
    public final String modelId; // Model name or vanilla model
    public final String texturePath;
    @Nullable public final JSONObject overrides;

    public ModelRef(String modelId, String texturePath, @Nullable JSONObject overrides) {
        this.modelId = modelId;
        this.texturePath = texturePath;
        this.overrides = overrides;
    }

    public boolean isVanillaModel() {
        // For example, minecraft:stick with null overrides counts as vanilla, but any overrides
        // make it non-vanilla.
        return modelId.startsWith("minecraft:") && overrides == null;
    }
}
