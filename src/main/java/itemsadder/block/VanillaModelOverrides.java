/*
 * Builds the vanilla item model for one material, with override entries that route
 * custom_model_data values to custom models. The constructor copies the vanilla model and asks
 * createOverrides for each item's entries. It then drops existing overrides whose
 * custom_model_data one of those items claims, and appends the new entries. getBaseModel returns
 * the result, which stays null if the vanilla model cannot be read. sortOverrides can then order
 * the array by custom_model_data.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

public class VanillaModelOverrides {
    /**
     * Stays null when the vanilla model fails to load, so getBaseModel can return null.
     */
    private JSONObject baseModel;

    private final Material material;

    public VanillaModelOverrides(Material material, List items) {
        this.material = material;
        ItemModelAsset vanillaModel = new ItemModelAsset(material, Version.v1_20_6);

        if (vanillaModel.hasError()) {
            PluginLogger.error("Error reading vanilla model for material " + material + ", skip: " + vanillaModel.getError());
            PluginLogger.error("Choose another material, " + material + " is not supported for these items: " + ItemRegistry.joinIdsLimited(items, 5, "...and more"));
            return;
        }

        baseModel=vanillaModel.copyJson();

        JSONArray overrides = new JSONArray();
        // Holds only the values of items whose overrides were produced. Old entries with the
        // values of skipped or failed items are kept.
        List<Integer> excludeOldDuplicates = new ArrayList<>();

        for (Object o : items) {
            ItemResource item = (ItemResource) o;
            if(item instanceof CustomItem && ((CustomItem)item).shouldSkipModel())
                continue;

            JSONArray itemOverride = createOverrides(item);
            if (itemOverride == null)
                continue;

            overrides.addAll(itemOverride);
            excludeOldDuplicates.add(item.getCustomModelData());
        }

        if (!baseModel.containsKey("overrides")) {
            baseModel.put("overrides", overrides);

        } else {

            var iterator = baseModel.getJSONArray("overrides").iterator();
            while (iterator.hasNext()) {
                try {
                    JSONObject jsonObject = (JSONObject) iterator.next();
                    // An entry without a "predicate" throws NullPointerException, which is caught,
                    // and the entry is kept. An entry without custom_model_data yields null, which
                    // is not in the list, so it is kept too.
                    boolean isExcluded = excludeOldDuplicates.contains(jsonObject.getJSONObject("predicate").getInteger("custom_model_data"));
                    if (isExcluded)
                        iterator.remove();
                } catch (NullPointerException ignore) {
                }
            }
            // New entries go after the vanilla overrides that remain.
            baseModel.getJSONArray("overrides").addAll(overrides);
        }
    }

    @Nullable
    JSONArray createOverrides(ItemResource customItemResource) {
        JSONArray modelOverrides = new JSONArray();

        ItemModelAsset itemMaterialModel;
        if (material.equals(Material.TRIDENT)) {
            // For the trident, the "trident_in_hand" model is read instead of the material's own,
            // so its overrides are the ones copied.
            itemMaterialModel = new ItemModelAsset("trident_in_hand", Version.v1_20_6);
        } else {
            itemMaterialModel = new ItemModelAsset(material, Version.v1_20_6);
        }

        if (itemMaterialModel.hasError()) {
            PluginLogger.error("Error reading vanilla model for material '" + material + "': " + itemMaterialModel.getError());
            return null;
        }

        JSONObject vanillaOverrides = itemMaterialModel.copyJson();

        JSONObject defaultModelOverride = new JSONObject();
        JSONObject predicate = new JSONObject();
        predicate.put("custom_model_data", customItemResource.getCustomModelData());
        defaultModelOverride.put("predicate", predicate);
        defaultModelOverride.put("model", customItemResource.getPath(false, true));
        modelOverrides.add(defaultModelOverride);

        if (!vanillaOverrides.containsKey("overrides"))
            return modelOverrides;
        for (Object vanillaOverrideObject : vanillaOverrides.getJSONArray("overrides")) {
            JSONObject override = new JSONObject();

            JSONObject vanillaOverride = (JSONObject) vanillaOverrideObject;
            predicate = vanillaOverride.getJSONObject("predicate");
            // The vanilla predicate keeps its own conditions and gains the item's
            // custom_model_data.
            predicate.put("custom_model_data", customItemResource.getCustomModelData());
            override.put("predicate", predicate);

            String identifier = "";
            switch (material) { // Model suffix matching the vanilla override, like "_blocking"
                case SHIELD:
                    if (predicate.containsKey("blocking")) {
                        identifier = "_blocking";
                    } else {
                        // A shield override without "blocking" gets "blocking" 0 and keeps the
                        // empty suffix.
                        predicate.put("blocking", 0);
                    }
                    break;

                case BOW:
                    if (predicate.containsKey("pulling")) {
                        if (predicate.containsKey("pull")) {
                            // Pull values are compared as strings: "0.65" gives "_1" and "0.9"
                            // gives "_2". Any other pull value keeps the empty suffix. "pulling"
                            // without "pull" gives "_0".
                            if (predicate.getString("pull").equals("0.65")) identifier = "_1";
                            else if (predicate.getString("pull").equals("0.9")) identifier = "_2";
                        } else {
                            identifier = "_0";
                        }
                    } else {
                        predicate.put("pulling", 0);
                    }
                    break;

                case CROSSBOW:
                    if (predicate.containsKey("pulling")) {
                        if (predicate.containsKey("pull")) {
                            // Crossbow pull "0.58" gives "_1" and "1.0" gives "_2".
                            if (predicate.getString("pull").equals("0.58")) identifier = "_1";
                            else if (predicate.getString("pull").equals("1.0")) identifier = "_2";
                        } else {
                            identifier = "_0";
                        }
                    } else {
                        // For a crossbow override that is not pulling, firework 1 gives
                        // "_firework" and charged 1 gives "_charged". An override with neither key
                        // gets "pulling" 0.
                        if (predicate.containsKey("firework")) {
                            if (predicate.getInteger("firework") == 1) identifier = "_firework";
                        } else {
                            if (predicate.containsKey("charged")) {
                                if (predicate.getInteger("charged") == 1) identifier = "_charged";
                            } else
                                predicate.put("pulling", 0);
                        }
                    }
                    break;

                case FISHING_ROD:
                    if (predicate.containsKey("cast")) {
                        if (predicate.getInteger("cast") == 1) identifier = "_cast";
                    } else {
                        predicate.put("cast", 0);
                    }
                    break;

                case TRIDENT:
                    if (predicate.containsKey("throwing")) {
                        identifier = "_throwing";
                    } else {
                        identifier = "_in_hand";
                        predicate.put("throwing", 0);
                    }
                    break;

                default:
                    if (material.toString().equals("BUNDLE")) {
                        if (predicate.containsKey("filled")) {
                            identifier = "_filled";
                        } else {
                            // An empty-bundle override gets "filled" set to 0.0000001, while a
                            // filled one uses the "_filled" model.
                            predicate.put("filled", 0.0000001);
                        }
                    }
            }

            // There are three model targets. A resource texture without a custom model becomes a
            // namespaced model path, for example "myitems:item/ruby" plus "_0". A "minecraft:"
            // texture is used as a vanilla model. Anything else points to item/ia_auto.
            if (!customItemResource.hasCustomModel() && customItemResource.isResource()) {
                if (!customItemResource.getTexture().startsWith("minecraft:")) { // Custom model path
                    String texture = customItemResource.getNamespace() + ":" + customItemResource.getTexture();
                    override.put("model", texture + identifier);

                    String modelToFind = ItemRegistry.getModelPath(customItemResource.getNamespace(), customItemResource.getPath(false, false) + identifier + ".json");
                    File modelToFindFile = ItemRegistry.findResourceFile(modelToFind);

                    // log has an empty body, so these messages are discarded.
                    log("------------------ Checking if the file " + modelToFind);
                    // A missing model only logs an error; the override is still added.
                    if (modelToFindFile == null) {
                        if (customItemResource instanceof CustomItem) {
                            PluginLogger.error(String.valueOf(ChatColor.RED) + "[Pack] Model '" + modelToFind + "' not found in your contents. File: " + (((CustomItem) customItemResource).getFilePath()));
                        } else {
                            PluginLogger.error(String.valueOf(ChatColor.RED) + "[Pack] Model '" + modelToFind + "' not found in your contents.");
                        }
                    } else {
                        log("------------------ The file " + modelToFind + " exists in the resource pack.");
                    }
                } else {
                    override.put("model", customItemResource.getTexture() + identifier); // Vanilla model, like "minecraft:..."
                }
            } else { // Model generated in item/ia_auto
                override.put("model", customItemResource.getNamespace() + ":item/ia_auto/" + customItemResource.getId() + identifier);
            }

            modelOverrides.add(override);
        }


        return modelOverrides;
    }

    private void log(String message) {
    }


    public String getFileName(boolean file) {
        // For example, DIAMOND_SWORD gives "diamond_sword.json" when file is true and
        // "diamond_sword" when it is false.
        return materialName(material) + (file?".json":"");
    }

    public String getDefaultFileName() {
        return getFileName(false);
    }

    public static String materialName(Material material) {
        return material.toString().toLowerCase();
    }

    public static String modelPath(Material material) {
        // For example, BOW gives "item/bow".
        return "item/" + materialName(material);
    }

    public static String vanillaModelPath(Material material) {
        // The vanilla model is read again on each call.
        ItemModelAsset normalItemModel = new ItemModelAsset(material, Version.v1_20_6);
        return normalItemModel.getParent();
    }


    public JSONObject getBaseModel() {
        return baseModel;
    }

    /**
     * Sorts a new array with the same ordering as OverrideComparator. The model itself changes
     * only through sortOverrides. The model must have an "overrides" array, or addAll receives
     * null.
     */
    public static JSONArray sortedOverrides(JSONObject model) {
        JSONArray arr=model.getJSONArray("overrides");
        JSONArray sorted=new JSONArray();
        sorted.addAll(arr);

        sorted.sort((a1, a2) -> {
            try {
                var predicate1 = (JSONObject) a1;
                var predicate2 = (JSONObject) a2;
                int id1 = -100;
                int id2 = -100;

                if (predicate1.getJSONObject("predicate").containsKey("custom_model_data"))
                    id1 = predicate1.getJSONObject("predicate").getInteger("custom_model_data");

                if (predicate2.getJSONObject("predicate").containsKey("custom_model_data"))
                    id2 = predicate2.getJSONObject("predicate").getInteger("custom_model_data");

                return Integer.compare(id1, id2);

            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        });
        return sorted;
    }

    public static void sortOverrides(JSONObject model) {
        model.put("overrides", sortedOverrides(model));
    }
}
