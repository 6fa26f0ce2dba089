/*
 * Collects the texture references of a parsed model into an AssetGroup. Each value in "textures"
 * is turned into a png asset path. Vanilla ids are recorded as plain references, and any other id
 * must be found as a resource file. Values containing "#", or with invalid path characters, are
 * skipped; invalid characters and missing files are logged as errors.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

import dev.lone.itemsadder.resourcepack.PackAssetType;
import dev.lone.itemsadder.resourcepack.ResourcePackBuilder;
import dev.lone.itemsadder.resourcepack.ResourcePackBuilder2;

import java.io.File;

public class ModelReader {
    final String path;

    public ModelReader(String path) {
        this.path = path;
    }

    public AssetGroup parseModel(JSONObject json) {
        AssetGroup model = new AssetGroup(path, json);
        if (json.containsKey("textures")) {
            for (var entry : json.getJSONObject("textures").entrySet()) {
                // The cast assumes every texture value is a string; any other value throws
                // ClassCastException.
                String value = (String) entry.getValue();

                if (value.contains("#")) // ignore placeholder substitutions
                    continue;

                var invalidChars = ResourcePackBuilder.findInvalidPathChars(value);
                if (invalidChars != null) {
                    PluginLogger.error("Texture '" + value + "' has invalid characters: '" + PathUtils.join(invalidChars) + "'. Do not use special or UPPERCASE characters. File: " + PathUtils.trimPath(path));
                    continue;
                }

                String texturePath=ResourcePackBuilder2.toTypedAssetPath(value, PackAssetType.TEXTURES, "png");
                // Vanilla textures whose id contains "item/" or "block/" are not recorded at all.
                // Other vanilla ids are kept only as a path reference.
                if (ResourcePackBuilder2.isVanillaId(value)) {
                    if (!value.contains("item/") && !value.contains("block/"))
                        model.addReference(texturePath, value);
                    continue;
                }

                File file = ItemRegistry.findResourceFile(texturePath);

                if (file != null)
                    model.addFileReference(file, value);
                else
                    PluginLogger.error("Texture '" + value + "' not found for model. File: " + PathUtils.trimPath(path));
            }
        }
        return model;
    }
}
