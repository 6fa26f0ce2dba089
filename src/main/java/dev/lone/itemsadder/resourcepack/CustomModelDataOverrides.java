/*
 * Converts an item model's legacy "overrides" list, keyed on custom_model_data predicates, into a
 * newer item definition: a range_dispatch on custom_model_data whose fallback is the vanilla
 * definition and whose entries each hold one threshold. addModelEntry loads and prepares that
 * fallback, then addCustomModelDataEntries walks the overrides. For each override it finds or
 * creates the entry for that value, cloned from the fallback. It then either patches item-specific
 * branches (shield, bow, crossbow, fishing rod, trident) or points the entry straight at the
 * override's model. A second pass wraps entries of registered custom items in a display_context
 * select, and the result is stored under the overlay key and material.
 */
package dev.lone.itemsadder.resourcepack;

import beer.devs.fastnbt.nms.Version;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import dev.lone.itemsadder.utils.json.FastJsonUtils;

import itemsadder.block.CustomItem;
import itemsadder.block.ItemDefinitionAsset;
import itemsadder.block.ItemRegistry;
import itemsadder.block.PluginLogger;
import itemsadder.block.VanillaAssetDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CustomModelDataOverrides
{
    /**
     * If no fallback definition can be loaded, this returns before touching overrides, so that
     * overlay gets no entry for the material. A second call for the same overlay key and material
     * replaces the earlier result. Index 0 reads the first number of the item's custom_model_data
     * component.
     */
    public void addModelEntry(final HashMap<String/*version*/, HashMap<String/*material*/, JSONObject>> overrides, final OverlayVersion overlayVersion, final String material, final JSONObject vanillaModelJson)
    {
        final JSONObject modelOverride = new JSONObject();
        final JSONObject model = new JSONObject()
            .fluentPut("type", "range_dispatch")
            .fluentPut("property", "custom_model_data")
            .fluentPut("index", 0);
        final ItemDefinitionAsset fallbackModel = loadFallbackModel(overlayVersion, material);
        if (fallbackModel == null)
        {
            return;
        }
        final JSONObject fallbackModelJson = prepareFallbackModel(material, fallbackModel);
        model.put("fallback", fallbackModelJson);
        final JSONArray entries = new JSONArray();
        model.put("entries", entries);
        modelOverride.put("model", model);
        addCustomModelDataEntries(overlayVersion, material, vanillaModelJson, fallbackModel, entries);
        modelOverride.put("oversized_in_gui", true);
        overrides.computeIfAbsent(overlayVersion.getOverlayKey(), key -> new HashMap<>()).put(material, modelOverride);
    }

    /**
     * Bow and crossbow always load the 1.21.4 definition, whatever the overlay, and get no second
     * attempt. Every other material tries the overlay's base version, then the downloader's
     * supported version. It returns null, after logging, when every attempt reports an error.
     */
    private ItemDefinitionAsset loadFallbackModel(OverlayVersion overlayVersion, String material)
    {
        if (material.equals("crossbow"))
        {
            var model = ItemDefinitionAsset.forItem(material, Version.v1_21_4);
            if (!model.hasError())
            {
                return model;
            }
        }
        else if (material.equals("bow"))
        {
            var model = ItemDefinitionAsset.forItem(material, Version.v1_21_4);
            if (!model.hasError())
            {
                return model;
            }
        }
        else
        {
            var model = ItemDefinitionAsset.forItem(material, overlayVersion.baseVersion);
            if (!model.hasError())
            {
                return model;
            }

            var modelLate = ItemDefinitionAsset.forItem(material, VanillaAssetDownloader.getSupportedVersion());
            if (!modelLate.hasError())
            {
                return modelLate;
            }
        }

        PluginLogger.error("Failed to load fallback model for material " + material + ". Skipping 1.21.4+ compatibility file creation.");
        return null;
    }

    /**
     * Returns the asset's own "model" object, so the leather changes are made in that object. For
     * materials containing "leather_" it becomes a plain model reference, item/<material>, with a
     * dye tint and a fixed default color; keys not overwritten stay as they were.
     */
    private JSONObject prepareFallbackModel(String material, ItemDefinitionAsset fallbackModel)
    {
        final JSONObject fallbackModelJson = fallbackModel.getObject().getJSONObject("model");
        if (material.contains("leather_"))
        {
            fallbackModelJson
                .fluentPut("type", "model")
                .fluentPut("model", "item/" + material)
                .put("tints", new JSONArray().fluentAdd(
                    new JSONObject()
                        .fluentPut("type", "dye")
                        .fluentPut("default", 0xFFA06540)
                ));
        }
        return fallbackModelJson;
    }

    private void addCustomModelDataEntries(
        OverlayVersion overlayVersion,
        String material,
        JSONObject vanillaModelJson,
        ItemDefinitionAsset fallbackModel,
        JSONArray entries)
    {
        // With no overrides array, entries stays empty and the dispatch always resolves to the
        // fallback.
        final JSONArray vanillaOverrides = vanillaModelJson.getJSONArray("overrides");
        if (vanillaOverrides == null)
        {
            return;
        }

        // Holds the entry for each override model id that is a registered custom item. If an id
        // appears under several values, the last entry seen wins.
        Map<String/*id*/, JSONObject> itemModelToEntry = new HashMap<>();

        // Thresholds already present in entries, so overrides sharing one value (such as several
        // bow pull stages at custom_model_data 5) merge into a single entry.
        final List<Integer> customModelDataAdded = new ArrayList<>();
        for (Iterator<?> overridesIt = vanillaOverrides.iterator(); overridesIt.hasNext(); )
        {
            // Each element of overrides is assumed to be a JSON object; anything else throws
            // ClassCastException.
            final JSONObject override = (JSONObject) overridesIt.next();
            final JSONObject predicate = override.getJSONObject("predicate");
            if (predicate == null || !predicate.containsKey("custom_model_data"))
            {
                continue;
            }
            final int customModelData = predicate.getIntValue("custom_model_data");
            // Negative values are logged and skipped, so they never create an entry.
            if (customModelData < 0)
            {
                PluginLogger.error("WTF? Negative custom model data found for material " + material + " with custom model data " + customModelData + ". Skipping.");
                continue;
            }
            final JSONObject entry = getOrCreateThresholdEntry(customModelData, customModelDataAdded, entries, fallbackModel);
            final JSONObject parentModel = entry.getJSONObject("model");
            final String vanillaItemModel = override.getString("model");

            // Item specific handling
            boolean hasOverridenModel = applyItemSpecificOverride(material, predicate, vanillaItemModel, entry, parentModel);

            // Otherwise point the entry directly at the override's model
            if (customModelData > 0 && !hasOverridenModel)
            {
                // Only reached for materials without special handling. At value 0 the entry keeps
                // the cloned vanilla model, so it renders like the plain item.
                applyOverrideModel(overlayVersion, material, customModelData, vanillaItemModel, entry, parentModel);
            }

            // Only ids known to the item registry are kept for the icon pass below.
            if (ItemRegistry.getInstance().itemsByKey.containsKey(vanillaItemModel))
            {
                itemModelToEntry.put(vanillaItemModel, entry);
            }
        }

        // Runs after every override is merged, so wrapping sees each entry's final model rather
        // than a partial one.
        for (var itemEntry : itemModelToEntry.entrySet())
        {
            String vanillaItemModel = itemEntry.getKey();

            // This is the entry's own model object; wrapWithDisplayContextSelect rewrites it in
            // place.
            JSONObject modelOverlay = itemEntry.getValue().getJSONObject("model");

            final CustomItem customItem = ItemRegistry.getInstance().itemsByKey.get(vanillaItemModel);
            // When graphics exist but have no icon id, getIcon is not consulted and control falls
            // to the display_context check below.
            if (customItem.graphics != null)
            {
                if (customItem.graphics.getIconId() != null)
                {
                    PluginLogger.devLog("--- model has graphics.icon, using as special. Icon: " + customItem.graphics.getTexture());
                    wrapWithDisplayContextSelect(modelOverlay, customItem.graphics.getIconId());
                    continue;
                }
            }
            else
            {
                final String iconId = customItem.getIcon();
                if (iconId != null && !iconId.isEmpty())
                {
                    wrapWithDisplayContextSelect(modelOverlay, iconId);
                    PluginLogger.devLog("--- model has icon, using as special. Icon: " + iconId);
                    continue;
                }
            }

            // Without an icon, an entry whose model already dispatches on display_context is
            // wrapped with the item's own id.
            if ("minecraft:display_context".equals(modelOverlay.getString("property")))
            {
                wrapWithDisplayContextSelect(modelOverlay, vanillaItemModel);
            }
        }
    }

    /**
     * Turns modelOverlay into a select on display_context that shows itemId in gui, ground and
     * fixed, and the earlier content everywhere else. The copy is taken before clear, since clear
     * empties the very object the fallback would come from. When the earlier content has a
     * "fallback" key, only that inner fallback is kept. Example: {type: model, model: a} becomes
     * {type: select, property: display_context, cases: [{model: {type: model, model: itemId},
     * when: [gui, ground, fixed]}], fallback: {type: model, model: a}}.
     */
    void wrapWithDisplayContextSelect(JSONObject modelOverlay, String itemId)
    {
        var fallback = FastJsonUtils.copyJsonObject(modelOverlay);

        if (fallback.containsKey("fallback"))
        {
            fallback = fallback.getJSONObject("fallback");
        }

        modelOverlay.clear();
        modelOverlay
            .fluentPut("type", "select")
            .fluentPut("property", "display_context")
            .fluentPut("cases", new JSONArray()
                .fluentAdd(new JSONObject()
                    .fluentPut("model", new JSONObject()
                        .fluentPut("type", "model")
                        .fluentPut("model", itemId)
                    )
                    .fluentPut("when", new JSONArray()
                        .fluentAdd("gui")
                        .fluentAdd("ground")
                        .fluentAdd("fixed")
                    )
                )
            )
            .fluentPut("fallback", fallback);
    }

    /**
     * An existing entry is found by a linear search on threshold, so customModelDataAdded and
     * entries must stay in step or orElseThrow fires. New entries are appended in the order their
     * values first appear.
     */
    private JSONObject getOrCreateThresholdEntry(int customModelData, List<Integer> customModelDataAdded, JSONArray entries, ItemDefinitionAsset fallbackModel)
    {
        JSONObject entry;
        if (customModelDataAdded.contains(customModelData))
        {
            entry = (JSONObject) entries.stream()
                .filter(e -> ((JSONObject) e).getInteger("threshold") == customModelData)
                .findFirst()
                .orElseThrow();
        }
        else
        {
            entry = new JSONObject().fluentPut("threshold", customModelData);
            // The new entry works on its own model tree from copyJson, so patches for one value
            // are made in that tree and not in the fallback object built earlier.
            final JSONObject parentModel = fallbackModel.copyJson().getJSONObject("model").clone();
            if(parentModel.containsKey("on_true"))
            {
                // Empties the vanilla pull stages under on_true, so a bow or crossbow entry holds
                // only the stages its overrides add.
                parentModel.getJSONObject("on_true").computeIfPresent("entries", (k, jsonObject) -> {
                    ((JSONArray) jsonObject).clear();
                    return jsonObject;
                });
            }

            entry.put("model", parentModel);
            entries.add(entry);
            customModelDataAdded.add(customModelData);
        }
        return entry;
    }

    /**
     * Each of the five handled materials returns true, which stops applyOverrideModel from
     * replacing the patched tree; any other material returns false.
     */
    private boolean applyItemSpecificOverride(String material, JSONObject predicate, String vanillaItemModel, JSONObject entry, JSONObject parentModel)
    {
        return switch (material)
        {
            case "shield" -> applyShieldOverride(predicate, vanillaItemModel, parentModel);

            case "bow" -> applyBowOverride(predicate, vanillaItemModel, parentModel);

            case "crossbow" -> applyCrossbowOverride(predicate, vanillaItemModel, parentModel);

            case "fishing_rod" -> applyFishingRodOverride(predicate, vanillaItemModel, parentModel);

            case "trident" -> applyTridentOverride(predicate, vanillaItemModel, parentModel);
            default -> false;
        };
    }

    /**
     * Player heads get a special model whose base is the override model. The renderer type is
     * player_head from 1.21.6 and head with kind player for 1.21.4 and 1.21.5. Other materials
     * turn the cloned tree into a plain model reference; keys it already held stay unless
     * overwritten.
     */
    private void applyOverrideModel(
        OverlayVersion overlayVersion,
        String material,
        int customModelData,
        String vanillaItemModel,
        JSONObject entry,
        JSONObject parentModel)
    {
        if ("player_head".equals(material))
        {
            if (overlayVersion.baseVersion.id >= Version.v1_21_6.id)
            {
                entry.fluentPut("model", new JSONObject()
                    .fluentPut("type", "special")
                    .fluentPut("base", vanillaItemModel)
                    .fluentPut("model", new JSONObject()
                        .fluentPut("type", "player_head")));

            }
            else if (overlayVersion.baseVersion.id >= Version.v1_21_4.id)
            {
                entry.fluentPut("model", new JSONObject()
                    .fluentPut("type", "special")
                    .fluentPut("base", vanillaItemModel)
                    .fluentPut("model", new JSONObject()
                        .fluentPut("type", "head")
                        .fluentPut("kind", "player")));
            }
            else
            {
                PluginLogger.error("WTF? Player head model override is not supported for version " + overlayVersion.baseVersion + ". Skipping.");
                return;
            }
        }
        else
        {
            entry.fluentPut("model", parentModel);
            parentModel
                .fluentPut("type", "model")
                .fluentPut("model", vanillaItemModel);
            if (material.contains("leather_"))
            {
                try
                {
                    // Reads the dye color of the registered item with this material and value. Any
                    // failure, such as no item, non-leather meta or no color, is swallowed and the
                    // model keeps no dye tint from this step.
                    int dyeColor = ((org.bukkit.inventory.meta.LeatherArmorMeta) ItemRegistry.getInstance().getItemByCustomModelData(org.bukkit.Material.matchMaterial(material), customModelData).getItemMeta()).getColor().asRGB();
                    parentModel.fluentPut("tints", new JSONArray().fluentAdd(new JSONObject()
                        .fluentPut("type", "dye")
                        .fluentPut("default", dyeColor)));
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * blocking absent or 0 writes the on_false branch, 1 writes on_true, and other values are only
     * logged. Example: {custom_model_data: 3, blocking: 1} sets on_true of entry 3 to that model.
     */
    private boolean applyShieldOverride(JSONObject predicate, String vanillaItemModel, JSONObject parentModel)
    {
        if (!predicate.containsKey("blocking") || predicate.getInteger("blocking") == 0)
        {
            parentModel.getJSONObject("on_false").put("type", "model");
            parentModel.getJSONObject("on_false").put("model", vanillaItemModel);
        }
        else if (predicate.getInteger("blocking") == 1)
        {
            parentModel.getJSONObject("on_true").put("type", "model");
            parentModel.getJSONObject("on_true").put("model", vanillaItemModel);
        }
        else
        {
            PluginLogger.error("WTF? Invalid blocking value for shield model override: " + predicate.getInteger("blocking"));
        }
        return true;
    }

    /**
     * pulling 1 with a pull value adds a stage under on_true at that value; pull 0.65 gives
     * threshold 0.65. Otherwise the override sets the model of on_true's fallback, and also
     * on_false's model when it is not pulling.
     */
    private boolean applyBowOverride(JSONObject predicate, String vanillaItemModel, JSONObject parentModel)
    {
        final JSONArray onTruePullingEntries = parentModel.getJSONObject("on_true")
            .getJSONArray("entries");
        if (predicate.containsKey("pulling")
            && predicate.getInteger("pulling") == 1
            && predicate.containsKey("pull"))
        {
            onTruePullingEntries.add(new JSONObject()
                .fluentPut("threshold", predicate.getFloat("pull"))
                .fluentPut("model", new JSONObject()
                    .fluentPut("type", "model")
                    .fluentPut("model", vanillaItemModel)));
        }
        else
        {
            if (!predicate.containsKey("pulling") || predicate.getInteger("pulling") != 1)
            {
                parentModel.getJSONObject("on_false").put("model", vanillaItemModel);
            }
            parentModel.getJSONObject("on_true")
                .getJSONObject("fallback")
                .put("model", vanillaItemModel);
        }
        return true;
    }

    /**
     * Pull stages work as for the bow. When charged is 1, firework 1 selects the "rocket" case of
     * on_false and any other firework value selects "arrow"; the first matching case gets the
     * model.
     */
    private boolean applyCrossbowOverride(JSONObject predicate, String vanillaItemModel, JSONObject parentModel)
    {
        final JSONObject onTrue = parentModel.getJSONObject("on_true");

        final JSONArray onTruePullingEntries = onTrue.getJSONArray("entries");
        if (predicate.containsKey("pulling")
            && predicate.getInteger("pulling") == 1
            && predicate.containsKey("pull"))
        {
            onTruePullingEntries.add(new JSONObject()
                .fluentPut("threshold", predicate.getFloat("pull"))
                .fluentPut("model", new JSONObject()
                    .fluentPut("type", "model")
                    .fluentPut("model", vanillaItemModel)));
        }
        else
        {
            final JSONObject onFalse = parentModel.getJSONObject("on_false");
            final JSONArray onFalseChargeTypes = onFalse.getJSONArray("cases");
            if (predicate.containsKey("charged")
                && predicate.getInteger("charged") == 1)
            {
                boolean useRocketModel = predicate.containsKey("firework") && predicate.getInteger("firework") == 1;
                String when = useRocketModel ? "rocket" : "arrow";
                for (var chargeType : onFalseChargeTypes)
                {
                    JSONObject chargeCase = (JSONObject) chargeType;
                    if (chargeCase.getString("when").equals(when))
                    {
                        chargeCase.put("model", new JSONObject()
                            .fluentPut("type", "model")
                            .fluentPut("model", vanillaItemModel));
                        break;
                    }
                }
            }
            else
            {
                // Only overrides with no pulling key set the idle models. One with pulling 0 that
                // is not charged changes nothing.
                if (!predicate.containsKey("pulling"))
                {
                    onFalse.put("model", vanillaItemModel);
                    onFalse.put("fallback", new JSONObject()
                        .fluentPut("type", "model")
                        .fluentPut("model", vanillaItemModel));
                    onTrue.getJSONObject("fallback")
                        .put("model", vanillaItemModel);
                }
            }
        }
        return true;
    }

    /**
     * The parent becomes a minecraft:condition. cast 1 writes on_true; anything else, including no
     * cast key, writes on_false.
     */
    private boolean applyFishingRodOverride(JSONObject predicate, String vanillaItemModel, JSONObject parentModel)
    {
        parentModel.put("type", "minecraft:condition");
        final JSONObject onTrue = parentModel.getJSONObject("on_true");
        final JSONObject onFalse = parentModel.getJSONObject("on_false");

        if (predicate.containsKey("cast") && predicate.getInteger("cast") == 1)
        {
            onTrue
                .fluentPut("model", vanillaItemModel)
                .fluentPut("type", "model");
        }
        else
        {
            onFalse
                .fluentPut("model", vanillaItemModel)
                .fluentPut("type", "model");
        }
        return true;
    }

    /**
     * Works inside the parent's fallback. The chosen branch loses its "base" key when it becomes a
     * plain model. throwing absent or 0 writes on_false, 1 writes on_true, and other values are
     * only logged.
     */
    private boolean applyTridentOverride(JSONObject predicate, String vanillaItemModel, JSONObject parentModel)
    {
        final JSONObject parentFallback = parentModel.getJSONObject("fallback");
        if (!predicate.containsKey("throwing") || predicate.getInteger("throwing") == 0)
        {
            parentFallback.getJSONObject("on_false").remove("base");
            parentFallback.getJSONObject("on_false").put("type", "model");
            parentFallback.getJSONObject("on_false").put("model", vanillaItemModel);
        }
        else if (predicate.getInteger("throwing") == 1)
        {
            parentFallback.getJSONObject("on_true").remove("base");
            parentFallback.getJSONObject("on_true").put("type", "model");
            parentFallback.getJSONObject("on_true").put("model", vanillaItemModel);
        }
        else
        {
            PluginLogger.error("WTF? Invalid throwing value for trident model override: " + predicate.getInteger("throwing"));
        }
        return true;
    }
}
