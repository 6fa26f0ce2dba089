/*
 * Generates the model JSON files of one custom item, keyed by their pack path. buildModels picks
 * the suffix variants that the material needs: bow pull stages, crossbow states, fishing rod cast,
 * shield blocking, trident, bundle filled, or fire variants. It builds one model per suffix into
 * textureMap and maps each one to "assets/<namespace>/models/<path><suffix>.json". buildModel
 * chooses the texture keys by item kind: item layers, a vanilla-derived layer0, cube "all" or
 * per-face keys, or a player-head layer0. textureMap is an instance field, so a second buildModels
 * call also returns the entries from the first.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

public class ItemModelBuilder {
    private final HashMap textureMap = new HashMap<>();
    /**
     * Textures are assigned to faces by index in this order, so the first texture becomes "down"
     * and the sixth "west". More than six textures makes buildModel throw
     * ArrayIndexOutOfBoundsException.
     */
    final String[] faceNames = new String[]{"down", "east", "north", "south", "up", "west"};
    final String[] fireVariants = new String[]{"fire_floor0", "fire_floor1", "fire_side_alt0", "fire_side_alt1", "fire_side0", "fire_side1", "fire_up_alt0", "fire_up_alt1", "fire_up0", "fire_up1"};
    final ItemModel item;
    /**
     * Read from the item's material. buildModel uses its first texture key for vanilla block
     * materials.
     */
    ItemModelAsset vanillaModel;

    public ItemModelBuilder(ItemModel itemSpecs) {
        item = itemSpecs;
        vanillaModel = new ItemModelAsset(itemSpecs.material);
    }

    public HashMap buildModels() {
        switch (item.material) {
            case BOW:
                // Produces the suffixes "", "_0", "_1" and "_2", which match the identifiers that
                // VanillaModelOverrides gives to bow pull overrides.
                for (int i = 0; i < 4; i++) {
                    String identifier = "";
                    if (i == 1) identifier = "_0";
                    else if (i == 2) identifier = "_1";
                    else if (i == 3) identifier = "_2";
                    textureMap.put(identifier, buildModel(identifier));
                }
                break;

            case CROSSBOW:
                // Produces the suffixes "", "_0", "_1", "_2", "_charged" and "_firework", which
                // match the crossbow identifiers used in VanillaModelOverrides.
                for (int i = 0; i < 6; i++) {
                    String identifier = "";
                    if (i == 1) identifier = "_0";
                    else if (i == 2) identifier = "_1";
                    else if (i == 3) identifier = "_2";
                    else if (i == 4) identifier = "_charged";
                    else if (i == 5) identifier = "_firework";
                    textureMap.put(identifier, buildModel(identifier));
                }
                break;

            case FISHING_ROD:
                for (int i = 0; i <= 1; i++) {
                    String identifier = "";
                    if (i == 1) identifier = "_cast";
                    textureMap.put(identifier, buildModel(identifier));
                }
                break;

            case SHIELD:
                for (int i = 0; i <= 1; i++) {
                    String identifier = "";
                    if (i == 1) identifier = "_blocking";
                    textureMap.put(identifier, buildModel(identifier));
                }
                break;

            case TRIDENT:
                for (int i = 0; i <= 1; i++) {
                    String identifier = "";
                    // Unlike the other materials, the trident gets no unsuffixed model here, only
                    // "_in_hand" and "_throwing".
                    if (i == 0) identifier = "_in_hand";
                    if (i == 1) identifier = "_throwing";
                    textureMap.put(identifier, buildModel(identifier));
                }
                break;

            default:
                // Bundles get an empty model and a "_filled" model, which pair with the "filled"
                // predicate set in VanillaModelOverrides.
                if (item.material == Material.BUNDLE) {
                    textureMap.put("", buildModel(""));
                    textureMap.put("_filled", buildModel("_filled"));
                    break;
                } else if (item.customItem instanceof CustomFireBlock) {
                    // Each variant starts from a bundled template whose "fire" texture is set to
                    // the block's first texture. It is stored under "_" plus the variant name, for
                    // example "_fire_floor0".
                    for (String fire : fireVariants) {
                        ResourceModelAsset model = new ResourceModelAsset(String.format("internal/fire/%s.json", fire));
                        textureMap.put("_" + fire, fireModel(model));
                    }
                    textureMap.put("", defaultModel());
                    break;
                }

                textureMap.put("", defaultModel());
                break;
        }


        var modelFiles = new HashMap();
        for (Object o : textureMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;

            JSONObject json = (JSONObject) entry.getValue();
            String identifier = (String) entry.getKey();
            // The suffix is appended to the item path before ".json". For example, namespace
            // "myitems", a path of "item/ruby_bow" and suffix "_1" give
            // "assets/myitems/models/item/ruby_bow_1.json".
            modelFiles.put("assets/" + item.getNamespace() + "/models/" + item.buildPath(false, false) + identifier + ".json", json);
        }
        return modelFiles;
    }

    private JSONObject fireModel(ResourceModelAsset model) {
        // fireModel is only reached from the CustomFireBlock branch, where customItem is non-null.
        // The assert is checked only when assertions are enabled.
        assert item.customItem != null;
        model.getTextures().put("fire", item.customItem.getTextures().get(0));
        return model.copyJson();
    }


    private JSONObject defaultModel() {
        return buildModel("");
    }


    /**
     * Every texture value loses ".png" and gets the variant suffix appended. For example,
     * "block/ruby.png" with "_1" becomes "block/ruby_1".
     */
    private JSONObject buildModel(String identifier) {
        JSONObject model = new JSONObject();

        model.put("parent",item.getParentModel());
        JSONObject textures = new JSONObject();
        List<String> textureFiles = item.getTextures();

        if (item instanceof GeneratedItemModel) {
            fillLayers(model,item,identifier,textureFiles,textures);

        } else if (!(item.customItem instanceof PlacedCustomBlock) && item.material.isBlock()) {

            if(!vanillaModel.hasError() && !textureFiles.isEmpty() ) {
                String key=vanillaModel.getFirstTextureKey();
                if(key!=null && key.equals("layer0"))
                    textures.put(vanillaModel.getFirstTextureKey(), textureFiles.get(0).replace(".png", "") + identifier);
            }

        } else if (item.material.isBlock() || (item.customItem instanceof PlacedCustomBlock)) {
            if (item.material == Material.PLAYER_HEAD) {
                if(textureFiles.isEmpty()) {
                    if(item.customItem!=null)
                        PluginLogger.error("&cItem &6" + item.getNamespacedID() + " &chas no textures set. Please check the file &6" + item.customItem.getFilePath());
                } else
                    textures.put("layer0", textureFiles.get(0).replace(".png", "") + identifier);

            } else {
                // A single texture covers every face through "all". Several textures are assigned
                // to faces in faceNames order.
                if (textureFiles.size() == 1) {
                    textures.put("all", textureFiles.get(0).replace(".png", "") + identifier);
                } else {
                    for (int i = 0; i < textureFiles.size(); i++) {
                        textures.put(faceNames[i], textureFiles.get(i).replace(".png", "") + identifier);
                    }
                }

                // "particle" takes the first texture. With no textures at all, only an error is
                // logged and the model's texture map stays empty.
                if(textureFiles.isEmpty()) {
                    if(item.customItem!=null)
                        PluginLogger.error("&cItem &6" + item.getNamespacedID() + " &chas no textures set. Please check the file &6" + item.customItem.getFilePath());

                } else
                    textures.put("particle", textureFiles.get(0).replace(".png", "") + identifier);
            }

        } else {
            fillLayers(model,item,identifier,textureFiles,textures);
        }

        model.put("textures", textures);
        return model;
    }

    /**
     * Writes layer0 through layerN from the texture list in order, then adjusts the parent and
     * layers of armor pieces.
     */
    private static void fillLayers(JSONObject root, ItemModel item, String identifier, List<String> textureFiles, JSONObject textures) {
        for (int i = 0; i < textureFiles.size(); i++) {
            textures.put("layer"+i, textureFiles.get(i).replace(".png", "") + identifier);
        }

        var material=item.material;

        if (item.customItem instanceof ArmorPiece) {
            root.put("parent", "minecraft:item/generated");
            // Armor without its own textures falls back to the vanilla item texture, with leather
            // mapped to iron, plus an empty second layer. For example, LEATHER_HELMET gives
            // "item/iron_helmet".
            if (!textures.containsKey("layer0")) {
                textures.put("layer0", "item/" + material.toString().toLowerCase().replace("leather_", "iron_"));
                textures.put("layer1", "item/empty");
            } else {
                ColoredItem coloredItem = ((ArmorPiece) item.customItem).getColorPreset();
                if (coloredItem != null) {
                    // When the color preset does not use color, the texture moves to layer1 and
                    // layer0 becomes "item/empty".
                    if (!coloredItem.useColor) {
                        textures.put("layer1", textures.getString("layer0"));
                        textures.put("layer0", "item/empty");
                    }
                }
            }
        }
    }
}
