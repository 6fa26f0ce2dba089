/*
 * Resolves an item's model reference to a model JSON file in the packs and wraps it as an asset
 * stored under assets/. References that begin with minecraft: and generated ia_auto models yield
 * null. For potion materials, every face of every model element gets tintindex 0 before the asset
 * is returned.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

import dev.lone.itemsadder.utils.json.FastJsonUtils;

import java.io.File;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

public class ItemModelLoader
{
    /**
     * True for references beginning with minecraft:, which point at vanilla models that are not
     * loaded.
     */
    private final boolean vanilla;
    @Nullable
    ItemModel item;

    public ItemModelLoader(ItemModel item)
    {
        // Vanilla references return before item is set, so loadModel returns null for them.
        vanilla = item.getModelPath().startsWith("minecraft:");

        if (vanilla)
        {
            return;
        }
        this.item = item;
    }

    @Nullable
    public AssetGroup loadModel()
    {
        if (vanilla || item == null)
        {
            return null;
        }
        String modelFile;
        String modelPath = item.getModelPath();
        // E.g. "mypack:item/sword" resolves to mypack/models/item/sword.json; a path without a
        // colon uses the item's namespace, and only the first two colon-separated parts are used.
        if (modelPath.contains(":"))
        {
            String[] split = modelPath.split(":");
            modelFile = split[0] + "/models/" + split[1] + ".json";
        }
        else
        {
            modelFile = item.getNamespace() + "/models/" + modelPath + ".json";
        }
        if (modelFile.contains("ia_auto"))
        {
            return null;
        }

        // A file absent from every pack logs an error naming the item's config file when there is
        // one.
        File file = ItemRegistry.findResourceFile(modelFile);
        if (file == null)
        {
            PluginLogger.error("Model file '" + modelFile + "' not found in any pack for item '" + this.item.getNamespacedID() + "'. File: " + (this.item.customItem != null ? this.item.customItem.getFilePath() : "unknown"));
            return null;
        }

        try
        {
            JSONObject json = FastJsonUtils.readJsonFile(file);
            AssetGroup asset = new AssetGroup("assets/" + modelFile, json);
            // Potion models get tintindex 0 on each face present, so the game applies its tint,
            // such as the potion colour, to those faces.
            if (this.item.material == Material.POTION || this.item.material == Material.SPLASH_POTION || this.item.material == Material.LINGERING_POTION)
            {
                if (json.containsKey("elements"))
                {
                    for (Object object : json.getJSONArray("elements"))
                    {
                        JSONObject element = (JSONObject) object;
                        if (element.containsKey("faces"))
                        {
                            JSONObject faces = element.getJSONObject("faces");
                            for (String face : new String[]{"down", "east", "north", "south", "up", "west"})
                            {
                                if (faces.containsKey(face))
                                {
                                    faces.getJSONObject(face).put("tintindex", 0);
                                }
                            }
                        }
                    }
                }
            }
            return asset;
        }
        catch (Throwable t)
        {
            // Read or parse errors are logged with the path and message and give a null result.
            PluginLogger.error("Failed to validate model: " + PathUtils.displayPath(file));
            PluginLogger.error(t.getMessage());
            return null;
        }
    }
}
