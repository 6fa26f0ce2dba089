/*
 * Carries the output of ModelBuilder.build: the base model reference, the texture map, the
 * generated model (null without an icon) and the display JSON.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

import java.util.Map;

public class ModelResult {
    public final ModelRef model;
    public final Map textures;
    public final JSONObject generated;
    public final JSONObject display;

    ModelResult(ModelRef model, Map textures, JSONObject generatedModel, JSONObject display) {
        this.generated = generatedModel;
        this.display = display;
        this.model = model;
        this.textures = textures;
    }
}
