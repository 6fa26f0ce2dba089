/*
 * Builds the merged custom sounds JSON. It reads minecraft/sounds.json from each pack folder that
 * has one and skips any file that fails validation or parsing. Then, if the block-sounds patch is
 * enabled, it applies the bundled block sound entries on top, filtered by the step and other sound
 * settings. Before a "block." entry is overridden, any existing entry is kept under an "internal."
 * key.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;

import dev.lone.itemsadder.utils.json.FastJsonUtils;

import java.io.File;
import java.util.Map;

public class SoundsLoader {
    public static JSONObject loadSounds() {
        JSONObject sounds = new JSONObject();
        // Pack folders are read in list order, and each valid file is merged into the same result
        // object.
        for (File packFolder : (java.util.List<File>) ItemRegistry.getInstance().packFolders) {
            File soundsJson = new File(packFolder, "minecraft/sounds.json");
            if (!soundsJson.exists()) continue;

            try {
                JSONObject fileSounds = FastJsonUtils.readJsonFile(soundsJson);
                // A file with any invalid entry is left out entirely, not partly merged.
                if (!validateSounds(fileSounds)) {
                    PluginLogger.error("Error opening a custom sounds file. Make sure it's valid or delete it. File: " + PathUtils.displayPath(soundsJson.getAbsolutePath()));
                    continue;
                }

                // Merge sounds
                FastJsonUtils.putAllEntries(sounds, fileSounds);
            } catch (JSONException jsonException) {
                PluginLogger.error("Malformed JSON file. File: " + PathUtils.displayPath(soundsJson.getAbsolutePath()));
                PluginLogger.error(jsonException.getMessage());
            } catch (Throwable throwable) {
                PluginLogger.error("Error opening a custom sounds file. Make sure it's valid or delete it. File: " + PathUtils.displayPath(soundsJson.getAbsolutePath()), throwable);
            }
        }

        // Vanilla block sounds patch
        if (!ItemsAdderSettings.customBlocksSoundsPatch)
            return sounds;

        InternalJsonAsset blockSounds = new InternalJsonAsset("internal/custom_blocks_sounds.json");
        // If the bundled file fails to load, the patch is skipped with no message and only the
        // pack sounds are returned.
        if (!blockSounds.hasError()) {
            for (Map.Entry<String, Object> entry : blockSounds.getObject().entrySet()) {
                String mode = entry.getKey();
                // Keys ending in ".step" depend on the step-sounds setting, and all other keys on
                // the other-sounds setting.
                if (mode.endsWith(".step")) {
                    if (!ItemsAdderSettings.customBlocksStepSounds) continue;
                    putSoundEntry(sounds, entry, mode);
                } else {
                    if (!ItemsAdderSettings.customBlocksOtherSounds) continue;
                    putSoundEntry(sounds, entry, mode);
                }
            }
        }

        return sounds;
    }

    // Logs every invalid sound; the whole file is skipped if any is invalid.
    private static boolean validateSounds(JSONObject data) {
        String refer = "Refer to the wiki: https://docs.example/sounds";
        boolean valid = true;

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (!(entry.getValue() instanceof JSONObject)) {
                PluginLogger.error("Custom sound '" + entry.getKey() + "' has invalid value. " + refer);
                valid = false;
                continue;
            }

            if (!((JSONObject) entry.getValue()).containsKey("sounds")) {
                PluginLogger.error("Custom sound '" + entry.getKey() + "' has no 'sounds' property. " + refer);
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Example: if a pack already defines "block.stone.step", its value is moved to
     * "internal.block.stone.step" and the bundled entry takes the original key.
     */
    private static void putSoundEntry(JSONObject sounds, Map.Entry<String, Object> entry, String mode) {
        // Backup any "block" replacement
        if (mode.startsWith("block.")) {
            if (sounds.containsKey(mode)) {
                JSONObject originalSound = (JSONObject) sounds.get(mode);
                putValue(sounds, "internal." + mode, originalSound);
            }

            // override
            putValue(sounds, mode, entry.getValue());
        } else {
            putValue(sounds, mode, entry.getValue());
        }
    }

    private static void putValue(JSONObject sounds, String mode, Object value) {
        sounds.put(mode, value);
    }
}
