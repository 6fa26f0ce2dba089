/*
 * Loads the graphical definition of a custom item from its config section and, when that succeeds,
 * adds the item to the shared ItemRegistry map keyed by buildKey. loadItem picks exactly one of
 * three mutually exclusive sources by key precedence: resource, then graphics, then item_model.
 * Each source validates referenced files either against contents folders through ItemRegistry
 * lookups or, for ids in the minecraft namespace, against the registry settings. Failures are
 * reported through PluginLogger with the item id and config file path. Depending on the source, a
 * failure either makes the load return false or substitutes a fallback value.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.resourcepack.ResourcePackBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Coordinates section-level loading behavior for ItemRegistry.
 */
public class ItemLoader {

    /**
     * Loads the resource, graphics or item_model section of an item and, unless graphics were loaded,
     * registers it in the item registry.
     */
    public static boolean loadItem(CustomItem item, ConfigSection itemSection, ConfigFile configFile, String namespace, String id) {
        // The resource branch cannot fail, because loadResourceSection returns nothing and falls
        // back to a barrier model or placeholder texture. Such items therefore always reach the
        // registration step below.
        if (itemSection.contains("resource")) {
            loadResourceSection(item, itemSection, configFile, namespace, id);
        } else if (itemSection.contains("graphics")) {
            // The graphics branch returns its own result directly, so items defined through
            // graphics are never put into itemsByKey by this method.
            return loadGraphicsSection(item, itemSection, configFile, namespace, id);
        } else if (itemSection.contains("item_model")) {
            // On servers older than 1.21.4, item_model is rejected outright and the item is not
            // registered.
            if(Version.isAtLeast(Version.v1_21_4)) {
                String itemModel = itemSection.getString("item_model");
                assert itemModel != null;
                String[] modelSplit = itemModel.split(":");
                // A value without a colon, or with more than one, uses the item's own namespace
                // and only the last segment. For example, "foo:bar/baz" gives namespace "foo" and
                // path "assets/foo/items/bar/baz.json". Plain "baz" under namespace "ns" gives
                // "assets/ns/items/baz.json", and "a:b:c" gives namespace "ns" and segment "c".
                String modelNamespace = modelSplit.length == 2 ? modelSplit[0] : namespace;
                String modelPath = "assets/" + modelNamespace + "/items/" + modelSplit[modelSplit.length - 1] + ".json";
                File itemModelFile = ItemRegistry.findResourceFile(modelPath);
                // A missing item definition stops the load before setItemModel, so the item keeps
                // no item model and is not registered.
                if(itemModelFile == null || !itemModelFile.exists()) {
                    PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: 'item_model' path '" + modelPath + "' does not exist in any contents folder. File: " + configFile.getPath());
                    return false;
                }
                // The namespace-resolved value used for the existence check is stored.
                item.setItemModel(modelNamespace + ":" + modelSplit[modelSplit.length - 1]);
                PluginLogger.devLog("Modern item '" + namespace + ":" + id + "' is using item_model.");
            } else {
                PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: 'item_model' is only available in 1.21.4+. File: " + configFile.getPath());
                return false;
            }
        }

        // Only items without a sourceItem are registered here. An item with no resource, graphics
        // or item_model key also lands here and is registered with nothing set.
        if (item.sourceItem == null) {
	        ItemRegistry.getInstance().itemsByKey.put(item.buildKey(false, true), item);
        }
        return true;
    }

    /**
     * Processes the graphics section to extract model and texture definitions for an item.
     */
    private static boolean loadGraphicsSection(final CustomItem item, final ConfigSection itemSection, final ConfigFile configFile, final String namespace, final String id) {
        // Setting both keys is treated as a conflict, and nothing is loaded.
        if (itemSection.hasPath("graphics.model") && itemSection.hasPath("graphics.texture")) {
            PluginLogger.warn("[Items] '" + namespace + ":" + id + "'. Warning: 'graphics.model' and 'graphics.texture' are set at the same time. File: " + configFile.getPath());
            return false;
        }

        // Unset booleans stay null rather than defaulting to false, and they are passed through to
        // the graphics object as null.
        @Nullable Boolean handAnimationOnSwap = itemSection.getBooleanOrNull("graphics.hand_animation_on_swap", null);
        @Nullable Boolean oversizedInGUI = itemSection.getBooleanOrNull("graphics.oversized_in_gui", null);
        @Nullable String iconPath = itemSection.getStringOr("graphics.icon", null);
        if (iconPath != null) {
            iconPath = NamespacedId.normalize(iconPath, namespace);
        }
        // The color only counts when the path exists. A value that reads as null defaults to
        // "WHITE". An unparsable value is logged but does not stop the load, and color stays null.
        @Nullable Integer color = null;
        if (itemSection.hasPath("graphics.color")) {
            @Nullable String colorString = itemSection.getStringOr("graphics.color", null);
            if (colorString == null) {
                colorString = "WHITE";
            }
            color = ColorParser.parseColor(colorString);
            if (color == null) {
                PluginLogger.error("[Items] '" + item.getNamespacedID() + "'. Invalid 'color' '" + colorString + "'. File: " + configFile.getPath());
            }
        }
        @Nullable Integer color2 = null;
        if (itemSection.hasPath("graphics.color2")) {
            @Nullable String color2String = itemSection.getStringOr("graphics.color2", null);
            if (color2String == null) {
                color2String = "WHITE";
            }
            color2 = ColorParser.parseColor(color2String);
            if (color2 == null) {
                PluginLogger.error("[Items] '" + item.getNamespacedID() + "'. Invalid 'color2' '" + color2String + "'. File: " + configFile.getPath());
            }
        }
        // When only color2 resolved, it moves into the primary slot. For example, color2 "RED"
        // with no color ends as color RED and color2 null.
        if (color2 != null && color == null) {
            color = color2;
            color2 = null;
        }

        // Precedence is model, then models, then texture or textures. If none of these are
        // present, nothing is set and the method still returns true.
        if (itemSection.hasPath("graphics.model")) {
            // Single model configuration.
            String singleModelId = itemSection.getString("graphics.model");
            assert singleModelId != null;
            // Unlike the models loop, any failure of the single model aborts the whole load with
            // false.
            singleModelId = NamespacedId.normalize(singleModelId, namespace);
            if (singleModelId == null) {
                PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: 'graphics.models' key '" + itemSection.getString("graphics.model") + "' is invalid. File: " + configFile.getPath());
                return false;
            }
            if(!ResourcePackBuilder.isValidPackPath(singleModelId)) {
                PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Invalid 'graphics.models' path '" + singleModelId + "'. File: " + configFile.getPath());
                return false;
            }
            // Ids in the minecraft namespace are checked against the registry settings' known
            // models. Any other namespace must resolve to a file in a contents folder.
            if (!singleModelId.startsWith("minecraft:")) {
                var singleModelContentFile = ItemRegistry.findModelFile(singleModelId);
                if (singleModelContentFile == null) {
                    PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Model '" + singleModelId + "' does not exist in any contents folder. File: " + configFile.getPath());
                    return false;
                }
            } else if(!ItemRegistry.getInstance().settings.hasModel(singleModelId)) {
                PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Vanilla model '" + singleModelId + "' does not exist. File: " + configFile.getPath());
                return false;
            }
            // The single model goes through the same MultiModelItem type as a model map.
            item.setGraphics(new MultiModelItem(item.getNamespacedID(),
		            item.getType(),
		            singleModelId,
		            iconPath,
		            handAnimationOnSwap,
		            oversizedInGUI,
		            color,
		            color2));
        } else if (itemSection.hasPath("graphics.models")) {
            // Multi model configuration.
            Map<String, String> modelMap = new HashMap<>();
            ConfigSection modelSection = itemSection.getSectionWrapper("graphics.models");
            assert modelSection != null;
            // Each entry is validated in order: normalize, pack path, key, existence. A failing
            // entry is logged and skipped rather than failing the item, so a partly valid map
            // still loads.
            for (String modelKey : (Set<String>) modelSection.getKeys(false)) {
                String modelPath = modelSection.getString(modelKey);
                assert modelPath != null;
                modelPath = NamespacedId.normalize(modelPath, namespace);
                if (modelPath == null) {
                    PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: 'graphics.models' key '" + modelKey + "' is invalid. File: " + configFile.getPath());
                    continue;
                }
                if (!ResourcePackBuilder.isValidPackPath(modelPath)) {
                    PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Invalid 'graphics.models' path '" + modelPath + "'. File: " + configFile.getPath());
                    continue;
                }
                if (!ResourcePackBuilder.isValidKey(modelKey)) {
                    PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Invalid 'graphics.models' key '" + modelKey + "'. File: " + configFile.getPath());
                    continue;
                }
                if (!modelPath.startsWith("minecraft:")) {
                    var modelFile = ItemRegistry.findModelFile(modelPath);
                    if (modelFile == null) {
                        PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Model '" + modelPath + "' does not exist in any contents folder. File: " + configFile.getPath());
                        continue;
                    }
                } else if(!ItemRegistry.getInstance().settings.hasModel(modelPath)) {
                    PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Vanilla model '" + modelPath + "' does not exist. File: " + configFile.getPath());
                    continue;
                }
                // The key is kept as written in the config, and the value is the normalized
                // namespaced path.
                modelMap.put(modelKey, modelPath);
            }
            // The load fails only when every entry was rejected or the section had no keys.
            if (modelMap.isEmpty()) {
                return false;
            }

            item.setGraphics(new MultiModelItem(item.getNamespacedID(),
		            item.getType(),
		            modelMap,
		            iconPath,
		            handAnimationOnSwap,
		            oversizedInGUI,
		            color,
		            color2));
        } else if (itemSection.hasPath("graphics.texture") || itemSection.hasPath("graphics.textures")) {
            PluginLogger.devLog("'" + namespace + ":" + id + "' - Modern item is using graphics textures (1.21.4+)");
            // Multi texture configuration.
            Map<String, String> textureMap = new HashMap<>();
            // A single texture takes precedence over a textures section when both are present.
            // That case cannot arise here, because the conflict check above only covers model and
            // texture.
            if (itemSection.hasPath("graphics.texture")) {
                String single = itemSection.getString("graphics.texture");
                // If the value reads as null, no entry is added, and the empty-map check below
                // returns false.
                if (single != null) {
                    single = NamespacedId.normalize(single, namespace);
                    if (single == null) {
                        PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: 'graphics.texture' '" + itemSection.getString("graphics.texture") + "' is invalid. File: " + configFile.getPath());
                        return false;
                    }
                    // stripPngExtension removes every ".png" occurrence, so "ns:item/sword.png"
                    // becomes "ns:item/sword" before the existence lookup.
                    single = stripPngExtension(single);
                    // Placed custom blocks key the lone texture as "all", which pairs with the
                    // block/cube_all parent chosen by resolveParentModel. Other items use
                    // "normal".
                    if(item instanceof PlacedCustomBlock)
                        textureMap.put("all", single);
                    else
                        textureMap.put("normal", single);
                    // The entry is added to the map before validation, but any validation failure
                    // returns false, so the map is then discarded.
                    if (!single.startsWith("minecraft:")) {
                        var textureFile = ItemRegistry.findTextureFile(single);
                        if (textureFile == null) {
                            PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Texture '" + single + "' does not exist in any contents folder. File: " + configFile.getPath());
                            return false;
                        }
                    } else if (!ItemRegistry.getInstance().settings.hasTexture(single)) {
                        PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Vanilla texture '" + single + "' does not exist. File: " + configFile.getPath());
                        return false;
                    }
                }
            } else if (itemSection.hasPath("graphics.textures")) {
                // Bad entries are skipped the same way as in the models loop.
                ConfigSection textureSection = itemSection.getSectionWrapper("graphics.textures");
                assert textureSection != null;
                // As with the single texture, the extension is stripped before the lookup, so
                // lookups here see the path without ".png".
                for (String textureKey : (Set<String>) textureSection.getKeys(false)) {
                    String texturePath = textureSection.getString(textureKey);
                    assert texturePath != null;
                    texturePath = NamespacedId.normalize(texturePath, namespace);
                    if (texturePath == null) {
                        PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: 'graphics.textures' key '" + textureKey + "' is invalid. File: " + configFile.getPath());
                        continue;
                    }
                    if(!ResourcePackBuilder.isValidPackPath(texturePath)) {
                        PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Invalid 'graphics.textures' path '" + texturePath + "'. File: " + configFile.getPath());
                        continue;
                    }
                    if (!ResourcePackBuilder.isValidKey(textureKey)) {
                        PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Invalid 'graphics.textures' key '" + textureKey + "'. File: " + configFile.getPath());
                        continue;
                    }
                    texturePath = stripPngExtension(texturePath);
                    if (!texturePath.startsWith("minecraft:")) {
                        var textureFile = ItemRegistry.findTextureFile(texturePath);
                        if (textureFile == null) {
                            PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Texture '" + texturePath + "' does not exist in any contents folder. File: " + configFile.getPath());
                            continue;
                        }
                    } else if (!ItemRegistry.getInstance().settings.hasTexture(texturePath)) {
                        PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Vanilla texture '" + texturePath + "' does not exist. File: " + configFile.getPath());
                        continue;
                    }
                    textureMap.put(textureKey, texturePath);
                }
            }
            // An empty map means no usable texture, so no TexturedModelItem is created.
            if (textureMap.isEmpty()) {
                return false;
            }

            // An explicit parent is validated through resolveModelId, while a computed parent is
            // used without any existence check.
            String parentId = itemSection.getString("graphics.parent");
            if (parentId == null)
            {
                parentId = resolveParentModel(item, textureMap);
                PluginLogger.devLog("'" + namespace + ":" + id + "' - Calculated parent: '" + parentId + "'");
            }
            else
            {
                try
                {
                    parentId = resolveModelId(parentId, namespace);
                }
                catch (IllegalArgumentException e)
                {
                    // The first log line names the config value, and the second gives the specific
                    // reason from resolveModelId.
                    PluginLogger.error("[Items] '" + namespace + ":" + id + "'. Error: Invalid 'graphics.parent' '" + parentId + "'. File: " + configFile.getPath());
                    PluginLogger.error(e.getMessage());
                    return false;
                }
            }

            item.setGraphics(new TexturedModelItem(item.getNamespacedID(),
		            item.getType(),
		            parentId,
		            textureMap,
		            iconPath,
		            handAnimationOnSwap,
		            oversizedInGUI,
		            color,
		            color2));
        }

        return true;
    }

    private static String stripPngExtension(String texturePath) {
        // String.replace removes every occurrence, not just a trailing one, so a ".png" in the
        // middle of the path is dropped too.
        return texturePath.replace(".png", "");
    }

    private static String resolveModelId(String modelId, String namespace)
    {
        // Resolution has three cases. "minecraft:x" must be a known vanilla model and is returned
        // unchanged. "other:x" must exist as a model file and then falls through to parsing. An id
        // with no namespace is tried under the item namespace and then under minecraft. Every
        // failure is signalled by IllegalArgumentException, which the caller turns into a logged
        // false.
        String[] split = modelId.split(":");
        if (split.length == 2)
        {
            if (split[0].equals("minecraft"))
            {
                if (!ItemRegistry.getInstance().settings.hasModel(modelId))
                {
                    throw new IllegalArgumentException("Unknown vanilla model id: " + modelId);
                }
                return modelId;
            }
            else if (ItemRegistry.findModelFile(modelId) == null)
            {
                throw new IllegalArgumentException("Unknown model id: " + modelId);
            }
        }

        // Parsing returns null for an id it cannot read, for example one with more than one colon,
        // because split gave a length other than 2.
        NamespacedId modelNamespacedId = NamespacedId.parse(modelId, namespace);
        if (modelNamespacedId == null)
            throw new IllegalArgumentException("Invalid model id: " + modelId);
        var modelFile = ItemRegistry.findModelFile(modelNamespacedId.toString());
        // If the model file is not found, assume it is a vanilla model.
        if (modelFile == null)
        {
            // For example, "block/cube" under namespace "ns" with no such ns model is re-parsed
            // under the minecraft namespace and must then exist in the registry settings.
            modelNamespacedId = NamespacedId.parse(modelId, "minecraft");
            if (modelNamespacedId == null)
                throw new IllegalArgumentException("Invalid model id: " + modelId);
            if(!ItemRegistry.getInstance().settings.hasModel(modelNamespacedId.toString()))
                throw new IllegalArgumentException("Unknown vanilla model id: " + modelNamespacedId.toString());
        }

        // Returns the parsed id's string form, whichever namespace it ended up with.
        return modelNamespacedId.toString();
    }

    static String resolveParentModel(CustomItem item, final Map<String, String> textureMap)
    {
        String parentModel;
        // Only placed custom blocks get block parents. All other items default to item/generated.
        if (item instanceof PlacedCustomBlock) {
            switch (((PlacedCustomBlock)item).realBlockType) {
                case REAL:
                case REAL_TRANSPARENT:
                case REAL_NOTE:
                    // More than one texture means per-face keys, so block/cube is used. One
                    // texture means block/cube_all. For example, {all} gives block/cube_all, and
                    // {top, side, bottom} gives block/cube.
                    parentModel = textureMap.size() > 1 ? "block/cube" : "block/cube_all";
                    break;
                case TILE:
                    // Tile blocks use a fixed parent regardless of how many textures there are.
                    parentModel = "block/base/block_tile";
                    break;
                default:
                    parentModel = "item/generated";
                    break;
            }
        } else {
            parentModel = "item/generated";
        }
        return parentModel;
    }

    /**
     * Loads the resource section of an item, handling model and texture definitions.
     */
    private static void loadResourceSection(CustomItem item, ConfigSection itemSection, ConfigFile cf, String namespace, String id) {
        // A missing resource.generate reads as false here and takes the model_path branch.
        if (itemSection.getBoolean("resource.generate")) {
            item.setGenerate(true);
            // The raw value must actually be a String. If it is not, for example a list, the
            // resource.textures list is used instead.
            if(itemSection.hasPath("resource.texture") && itemSection.getRaw("resource.texture") instanceof String texture) {
                item.setTextures(CollectionUtils.newMutableList(new String[]{texture}));
            } else {
                item.setTextures(itemSection.getStringList("resource.textures"));
            }
            // Armor pieces may be generated with no textures. Any other item gets a placeholder
            // texture name so the item still loads, and the error is logged.
            if (!(item instanceof ArmorPiece)) {
                if (item.getTextures() == null || item.getTextures().isEmpty()) {
                    PluginLogger.error("[Items] '" + namespace + ":" + id + "'. No 'texture' set with 'generate: true'. File: " + cf.getPath());
                    item.setTextures(CollectionUtils.asList(new String[]{"missing_texture_check_server_logs"}));
                }
            }
	        // The parent is stored as read, or as null when absent, and is not validated here.
	        item.setParent(itemSection.getStringOr("resource.parent", null));
            if (Main.configFile.getBoolean("debug.items.log-items-loading")) {
                PluginLogger.log("      parent: " + item.getModelPath());
            }
        } else {
            // Model path and icon path are not resolved here.
            item.setGenerate(false);
            String modelPath = itemSection.getString("resource.model_path");
            // A missing model_path is logged and replaced with the vanilla barrier model, so the
            // item remains usable.
            if (modelPath == null) {
                item.setModelPath("minecraft:item/barrier");
                PluginLogger.error("[Items] '" + item.getNamespacedID() + "'. Error: no 'model_path' set with 'generate: false'. File: " + cf.getPath());
            } else {
                // isValidPackPath logs an invalid model path, and the barrier model stands in for
                // it.
                if(ResourcePackBuilder.isValidPackPath(modelPath)) {
                    item.setModelPath(modelPath);
                    @Nullable String icon = itemSection.getString("resource.icon");
                    if (icon != null) {
                        // On older versions, the icon only produces a warning and is still stored.
                        if (Version.isOlderThan(Version.v1_21_4)) {
                            PluginLogger.warn("[Items] '" + item.getNamespacedID() + "'. Warning: 'resource.icon' is only available in 1.21.4+ clients. File: " + cf.getPath());
                        }
                        item.setIcon(icon);
                    }
                } else {
                    // An invalid pack path also falls back to the barrier model, and any icon is
                    // ignored in this case.
                    item.setModelPath("minecraft:item/barrier");
                }
            }
            if (Main.configFile.getBoolean("debug.items.log-items-loading")) {
                PluginLogger.log("      generate = false, model_path: " + item.getModelPath());
            }
        }
    }

}
