/*
 * Builds the "providers" array of a resource-pack font JSON. The constructor loads negative-space
 * providers from a bundled asset. Depending on config, it then adds either one TTF provider built
 * from config values or the thin-font providers from another bundled asset. toJson outputs one
 * bitmap provider per font image, then those font providers, then the negative spaces. Both
 * JSONArray fields are assigned inside loader callbacks, so a failed load leaves them null and
 * toJson skips them.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import dev.lone.itemsadder.Main;

import java.util.Collection;

public class FontProvidersBuilder {
    private final Collection fontCharacters;
    public JSONArray negativeSpaces;
    public JSONArray fontProviders=null;

    public FontProvidersBuilder(Collection fontCharacters) {
        this.fontCharacters = fontCharacters;

        InternalJsonAsset.handleLoad("internal/negative_spaces.json",
                (e) -> negativeSpaces = e.getArray(),
                (e) -> PluginLogger.error("Unable to read negative_spaces.json file from the plugin Jar. Try to redownload the plugin. Error: " + e.getError()));


        // If both custom-font and thin-font are enabled, only an error is logged and fontProviders
        // stays null, so neither font is written.
        if (Main.configFile.getBoolean("resource-pack.custom-font.enabled") && Main.configFile.getBoolean("resource-pack.thin-font.enabled")) {
            PluginLogger.error("Please enable custom-font or thin-font, do no enable both. Check your config.yml");

        } else if (Main.configFile.getBoolean("resource-pack.custom-font.enabled")) {
            // The array is created before the try, so a misconfigured custom font yields an empty
            // provider list rather than null.
            fontProviders=new JSONArray();

            try {
                JSONObject root = new JSONObject();
                root.put("type", "ttf");
                root.put("file", Main.configFile.getString("resource-pack.custom-font.name"));
                root.put("oversample", Main.configFile.getFloat("resource-pack.custom-font.oversample", 2f));
                root.put("size", Main.configFile.getFloat("resource-pack.custom-font.size", 11f));
                try {
                    // The shift defaults to the string "[0,0]". If it cannot be parsed, the
                    // provider is still added, just without a "shift" key.
                    JSONArray shift = JSON.parseArray(Main.configFile.getStringOrDefault("resource-pack.custom-font.shift", "[0,0]"));
                    root.put("shift", shift);
                } catch (Throwable e) {
                    PluginLogger.error("Invalid property 'resource-pack.custom-font.shift' in config.yml.", e);
                }
                fontProviders.add(root);
            } catch (Throwable e){
                PluginLogger.error("Misconfigured custom-font in config.yml", e);
            }

        } else if (Main.configFile.getBoolean("resource-pack.thin-font.enabled")) {
            InternalJsonAsset.handleLoad("internal/thin-font.json",
                    (e) -> fontProviders=e.getArray(),
                    (e) -> PluginLogger.error("Error reading thin-font font plugin jar. Try to redownload the plugin. Error: " + e.getError()));
        }
    }

    public JSONObject toJson() {
        JSONObject root = new JSONObject();
        JSONArray providers = new JSONArray();

        // The bitmap providers come first in the output. The array handed to root is the same
        // object that the later addAll calls extend, so their entries also appear in root.
        root.put("providers",addBitmapProviders(providers));

        if(fontProviders!=null)
            providers.addAll(fontProviders);

        if(negativeSpaces!=null)
            providers.addAll(negativeSpaces);

        return root;
    }

    private JSONArray addBitmapProviders(JSONArray providers) {
        // Unchecked cast: every element of the collection must be a FontImage, or iteration throws
        // ClassCastException.
        for (FontImage fontImage : (Collection<FontImage>) fontCharacters) {
            JSONObject provider = new JSONObject();
            provider.put("file", fontImage.getTextureId());
            JSONArray chars = new JSONArray();
            // Each bitmap provider maps a single glyph, so the output has one provider per font
            // image.
            chars.add(fontImage.getGlyph(false));
            provider.put("chars", chars);
            provider.put("height", fontImage.getHeight());
            provider.put("ascent", fontImage.getYPosition());
            provider.put("type", "bitmap");
            providers.add(provider);
        }
        return providers;
    }


}
