/*
 * Reads a model JSON file from disk and passes it to ModelReader.parseModel, using the file's
 * absolute path as the model path. Any read or parse failure is logged, and null is returned.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

import dev.lone.itemsadder.utils.json.FastJsonUtils;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class JsonModelFile extends ModelReader {
    private final File file;

    public JsonModelFile(File file) {
        super(file.getAbsolutePath());
        this.file = file;
    }

    @Nullable
    public AssetGroup loadModel() {
        try {
            JSONObject json = FastJsonUtils.readJsonFile(file);
            return this.parseModel(json);
        } catch (Throwable e) {
            PluginLogger.error("Failed to validate model: " + PathUtils.displayPath(file));
            PluginLogger.error(e.getMessage());
        }
        return null;
    }
}
