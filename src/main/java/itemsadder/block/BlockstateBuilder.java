/*
 * Assembles the vanilla blockstate JSON that lets custom blocks reuse states of note blocks,
 * chorus plants, the three mushroom blocks, tripwire and fire. buildBlockstates loads a bundled
 * template for each block and merges any blockstate file found in each pack folder through
 * mergeBlockstateFile. It then maps each custom block's numeric id onto one block family by range
 * and writes a variant, whose key comes from describeProperties and whose value comes from
 * putVariantModel. Fire blocks get multipart entries per age, each built from a copy of the shared
 * fire template. The result maps resource pack paths to finished JSON, only for families enabled
 * in settings.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import dev.lone.itemsadder.resourcepack.IdCacheManager;
import dev.lone.itemsadder.utils.json.FastJsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.block.data.type.NoteBlock;
import org.bukkit.block.data.type.Tripwire;
import org.jetbrains.annotations.Nullable;

public class BlockstateBuilder
{
    /**
     * Items to place into blockstates; buildBlockstates casts each element to CustomItem, so
     * anything else throws ClassCastException.
     */
    private final Collection blocks;
    /**
     * Multipart entries of the bundled fire template, shared by every call, so code copies it with
     * FastJsonUtils.copyJsonArray before changing any entry.
     */
    private final JSONArray fireMultipart;
    /**
     * Frame suffixes, 22 in all: two floor frames, the four side frames repeated four times, then
     * four up frames.
     */
    private static final List fireFrames = new ArrayList<>();

    static
    {
        // buildFireMultipart hands these out in order, one per apply entry across the whole
        // template, so their order must match the template's apply entries and the template may
        // hold at most 22 of them, or List.get throws.
        fireFrames.add("fire_floor0");
        fireFrames.add("fire_floor1");

        fireFrames.add("fire_side0");
        fireFrames.add("fire_side1");
        fireFrames.add("fire_side_alt0");
        fireFrames.add("fire_side_alt1");
        fireFrames.add("fire_side0");
        fireFrames.add("fire_side1");
        fireFrames.add("fire_side_alt0");
        fireFrames.add("fire_side_alt1");
        fireFrames.add("fire_side0");
        fireFrames.add("fire_side1");
        fireFrames.add("fire_side_alt0");
        fireFrames.add("fire_side_alt1");
        fireFrames.add("fire_side0");
        fireFrames.add("fire_side1");
        fireFrames.add("fire_side_alt0");
        fireFrames.add("fire_side_alt1");

        fireFrames.add("fire_up0");
        fireFrames.add("fire_up1");
        fireFrames.add("fire_up_alt0");
        fireFrames.add("fire_up_alt1");
    }

    /**
     * Keeps the collection itself; its contents are read only when buildBlockstates runs.
     */
    public BlockstateBuilder(Collection blocks)
    {
        this.blocks = blocks;
        fireMultipart = new InternalJsonAsset("internal/multipart_entry/fire.json").getChildArray("multipart");
    }

    /**
     * Merges a pack's own blockstate file for one vanilla block into the template entry, in place;
     * a missing file does nothing. Pack variants are added unless a matching state is present, and
     * each pack variant whose state a custom block also claims is reported and recorded in
     * IdCacheManager, unless it already points at that block's own model.
     */
    private void mergeBlockstateFile(File blockstatesFolder, String blockId, JSONObject blockstateEntry)
    {
        File blockstateFile = new File(blockstatesFolder, blockId + ".json");
        if (!blockstateFile.exists())
            return;
        try
        {
            JSONObject theirBlockstate = FastJsonUtils.readJsonFile(blockstateFile);
            if (theirBlockstate.containsKey("variants"))
            {
                JSONObject theirVariants = theirBlockstate.getJSONObject("variants");
                if (blockstateEntry.containsKey("variants"))
                {
                    JSONObject variants = blockstateEntry.getJSONObject("variants");
                    for (Map.Entry<String, Object> theirVariant : theirVariants.entrySet())
                    {
                        // Membership is tested with the key normalized by blockDataString, the
                        // full property string Bukkit returns for that state without the
                        // minecraft: prefix.
                        if (variants.containsKey(blockDataString(blockId, theirVariant.getKey())))
                        {
                            PluginLogger.warn("Duplicate variant '" + theirVariant.getKey() + "' for blockstate '" + blockId + "'. File: " + PathUtils.displayPath(blockstateFile));
                        }
                        else
                        {
                            blockstateEntry.getJSONObject("variants").put(theirVariant.getKey(), theirVariant.getValue());
                        }
                    }
                }
                else
                {
                    // With no variants in the template, the pack's object is adopted as it is, so
                    // later edits to the entry's variants change that same object.
                    blockstateEntry.put("variants", theirVariants);
                }

                // Second pass over the pack variants, this time to find states a custom block
                // already occupies.
                for (Map.Entry<String, Object> theirVariant : theirVariants.entrySet())
                {
                    // Rebuilds Bukkit block data from the variant key so InstrumentUtils.findId
                    // can turn it into the numeric id used as the key of pendingVariants.
                    BlockData createdBlockData = createBlockData(blockId, theirVariant.getKey());
                    RealBlockType blockKind = null;
                    // Block id to family; an id outside these five leaves blockKind null and the
                    // variant is skipped.
                    switch (blockId)
                    {
                        case "chorus_plant":
                            blockKind = RealBlockType.REAL_TRANSPARENT;
                            break;
                        case "note_block":
                            blockKind = RealBlockType.REAL_NOTE;
                            break;
                        case "mushroom_stem":
                        case "red_mushroom_block":
                        case "brown_mushroom_block":
                            blockKind = RealBlockType.REAL;
                            break;
                        case "tripwire":
                            blockKind = RealBlockType.REAL_WIRE;
                            break;
                    }

                    if (blockKind != null)
                    {
                        Integer id = InstrumentUtils.findId(createdBlockData, blockKind);
                        // Custom block registered for this id, if any; null means the state is
                        // free and nothing is reported.
                        PlacedCustomBlock vanillaBlock = (PlacedCustomBlock) ItemRegistry.getInstance().pendingVariants.get(id);
                        String notUsedID = null;
                        if (vanillaBlock != null)
                        {
                            if (theirVariant.getValue() instanceof JSONObject) // Single model variant
                            {
                                JSONObject jsonObject = (JSONObject) theirVariant.getValue();
                                if (jsonObject.containsKey("model"))
                                {
                                    // Model names written with auto_generated are compared as
                                    // ia_auto, so a file produced from this same block matches its
                                    // buildKey and is skipped.
                                    String theirModelName = jsonObject.getString("model").replace("auto_generated", "ia_auto");
                                    if (theirModelName.equals(vanillaBlock.buildKey(false, true)))
                                    {
                                        continue;
                                    }
                                }
                                // Reached when the model differs or the object has no model key;
                                // in the latter case notUsedID is null and no warning is logged.
                                notUsedID = ((JSONObject)theirVariant.getValue()).getString("model");
                            }
                            else if (theirVariant.getValue() instanceof JSONArray) // List of models: {"model":"hello","weight":1,"y":0,"x":0,"uvlock":false}
                            {
                                if (vanillaBlock.placedModel != null && vanillaBlock.placedModel.extraData != null)
                                {
                                    // The custom block already provides its own list of models
                                    continue;
                                }

                                JSONArray jsonArray = (JSONArray) theirVariant.getValue();
                                // Only the first model of a weighted list is reported.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                notUsedID = jsonObject.getString("model");
                            }

                            if (notUsedID != null)
                            {
                                PluginLogger.warn("Manual '" + blockId + ".json' block variant is already used by ItemsAdder custom block '" + vanillaBlock.getNamespacedID() + "'\n-> Variant attribute: " + theirVariant.getKey() + "\n-> Model attribute: " + notUsedID + "\n-> Block config: " + vanillaBlock.getFilePath() + "\n-> Blockstate file: " + PathUtils.displayPath(blockstateFile));
                            }
                            // Runs for every occupied state not skipped above, whether or not a
                            // model name was found.
                            IdCacheManager.getInstance().putCustomizedBlockstate(id, notUsedID + ". File: " + PathUtils.displayPath(blockstateFile));
                        }
                    }
                }

                // An empty variant key matches every state of the block, so it is dropped once
                // specific variants exist; a lone "" entry is kept.
                if (blockstateEntry.getJSONObject("variants").entrySet().size() > 1)
                {
                    if (blockstateEntry.getJSONObject("variants").containsKey(""))
                    {
                        blockstateEntry.getJSONObject("variants").remove("");
                    }
                }
            }

            // Multipart pack files only trigger a warning; their parts are not merged.
            if (theirBlockstate.containsKey("multipart"))
            {
                PluginLogger.warn("Custom multipart blockstate not supported for now by ItemsAdder, it will be ignored. Consider using 'variants'. File: " + PathUtils.displayPath(blockstateFile));
            }
        }
        catch (Throwable e)
        {
            // Any failure, including Bukkit rejecting a variant key, ends here; changes made to
            // blockstateEntry before the failure stay in it.
            PluginLogger.error("Error opening your custom blockstates file '" + PathUtils.displayPath(blockstateFile) + "'. Please make sure it's valid or delete it.");
            e.printStackTrace();
        }
    }

    /**
     * Parses "block[props]" through Bukkit, e.g. ("tripwire", "attached=true") gives tripwire data
     * with that property set and the rest at defaults; an empty string gives the default state,
     * and invalid names or values make Bukkit throw IllegalArgumentException.
     */
    public static BlockData createBlockData(String blockId, String properties)
    {
        return Bukkit.createBlockData(blockId + "[" + properties + "]");
    }

    public static String blockDataString(String blockId, String properties)
    {
        return createBlockData(blockId, properties).getAsString().replace("minecraft:", "");
    }

    /**
     * Builds every blockstate file from scratch on each call: templates are reloaded, so repeated
     * calls do not stack results, and the customized-blockstate cache is cleared first because
     * mergeBlockstateFile refills it. Returns a map from a path such as
     * assets/minecraft/blockstates/note_block.json to its JSON.
     */
    public HashMap buildBlockstates()
    {
        IdCacheManager.getInstance().clearCustomizedBlockstates();

        JSONObject noteJsonObject = new InternalJsonAsset("internal/blockstates/note_block.json").getObject();
        JSONObject chorusJsonObject = new InternalJsonAsset("internal/blockstates/chorus_plant.json").getObject();
        JSONObject brownJsonObject;
        JSONObject redJsonObject;
        JSONObject stemJsonObject;
        JSONObject wireJsonObject = new InternalJsonAsset("internal/blockstates/tripwire.json").getObject();
        {
            brownJsonObject = new InternalJsonAsset("internal/blockstates/brown_mushroom_block.json").getObject();
            redJsonObject = new InternalJsonAsset("internal/blockstates/red_mushroom_block.json").getObject();
            stemJsonObject = new InternalJsonAsset("internal/blockstates/mushroom_stem.json").getObject();
        }
        JSONObject fireMultipartJsonObject = new JSONObject();

        // Variant objects come from the templates, or are fresh empty ones when a template lacks
        // them; they are written back into their templates after all edits.
        JSONObject noteJsonObjectVariants = FastJsonUtils.getJsonObjectOrDefault(noteJsonObject, "variants", new JSONObject());
        JSONObject chorusJsonObjectVariants = FastJsonUtils.getJsonObjectOrDefault(chorusJsonObject, "variants", new JSONObject());
        JSONObject brownJsonObjectVariants = FastJsonUtils.getJsonObjectOrDefault(brownJsonObject, "variants", new JSONObject());
        JSONObject redJsonObjectVariants = FastJsonUtils.getJsonObjectOrDefault(redJsonObject, "variants", new JSONObject());
        JSONObject stemJsonObjectVariants = FastJsonUtils.getJsonObjectOrDefault(stemJsonObject, "variants", new JSONObject());
        JSONObject wireJsonObjectVariants = FastJsonUtils.getJsonObjectOrDefault(wireJsonObject, "variants", new JSONObject());

        {
            JSONArray fireMultipartJsonArray = new JSONArray();

            // Each pack folder that has a minecraft/blockstates directory is merged in list order
            // into the same six templates.
            for (File packFolder : (List<File>) ItemRegistry.getInstance().packFolders)
            {
                File blockstates = new File(packFolder, "minecraft/blockstates");
                if (blockstates.exists())
                {
                    mergeBlockstateFile(blockstates, "note_block", noteJsonObject);
                    mergeBlockstateFile(blockstates, "chorus_plant", chorusJsonObject);
                    mergeBlockstateFile(blockstates, "brown_mushroom_block", brownJsonObject);
                    mergeBlockstateFile(blockstates, "red_mushroom_block", redJsonObject);
                    mergeBlockstateFile(blockstates, "mushroom_stem", stemJsonObject);
                    mergeBlockstateFile(blockstates, "tripwire", wireJsonObject);
                }
            }

            // Fire ages taken by custom fire blocks, read by the age loop below.
            List fireBlocks = new ArrayList();
            for (Object object : blocks)
            {
                CustomItem item = (CustomItem) object;

                if (item instanceof PlacedCustomBlock)
                {
                    PlacedCustomBlock vanillaBlock = (PlacedCustomBlock) item;

                    // REAL ids are split across three mushroom blocks: 0 to 62 brown, 64 to 126
                    // red, 128 to 190 stem. Ids 63, 127, 191 and anything above 190 fit none, fall
                    // out of the nested checks and reach the error below.
                    if (vanillaBlock.realBlockType == RealBlockType.REAL && ItemsAdderSettings.mushroomBlocksEnabled)
                    {
                        // 0 - 62 -> brown_mushroom_block
                        if (vanillaBlock.placedModel.id >= 0 && vanillaBlock.placedModel.id <= 62)
                        {
                            addCustomBlockVariant(vanillaBlock.placedModel, brownJsonObjectVariants, vanillaBlock.placedModel.id, vanillaBlock);
                            continue;
                        }
                        else
                        {
                            // 64 - 126 -> red_mushroom_block
                            if (vanillaBlock.placedModel.id >= 64 && vanillaBlock.placedModel.id <= 126)
                            {
                                addCustomBlockVariant(vanillaBlock.placedModel, redJsonObjectVariants, vanillaBlock.placedModel.id, vanillaBlock);
                                continue;
                            }
                            else
                            {
                                // 128 - 190 -> mushroom_stem
                                if (vanillaBlock.placedModel.id >= 128 && vanillaBlock.placedModel.id <= 190)
                                {
                                    addCustomBlockVariant(vanillaBlock.placedModel, stemJsonObjectVariants, vanillaBlock.placedModel.id, vanillaBlock);
                                    continue;
                                }
                            }
                        }

                        PluginLogger.error("Error: Seems you used all the available REAL blocks. Please consider reducing them and use TILE type.");
                    }
                    else if (vanillaBlock.realBlockType == RealBlockType.REAL_TRANSPARENT && ItemsAdderSettings.chorusBlocksEnabled)
                    {
                        // 192 - 254 -> chorus_plant
                        if (vanillaBlock.placedModel.id >= 192 && vanillaBlock.placedModel.id < 255)
                        {
                            addCustomBlockVariant(vanillaBlock.placedModel, chorusJsonObjectVariants, vanillaBlock.placedModel.id, vanillaBlock);
                        }
                        else
                        {
                            PluginLogger.error("Error: Seems you used all the available REAL blocks. Please consider reducing them and use TILE type.");
                        }
                    }
                    else if (vanillaBlock.realBlockType == RealBlockType.REAL_NOTE)
                    {
                        if (ItemsAdderSettings.noteBlocksEnabled)
                        {
                            // Note block ids run from 256 to 1006 inclusive.
                            if (vanillaBlock.placedModel.id >= 256 && vanillaBlock.placedModel.id <= 1006)
                            {
                                addCustomBlockVariant(vanillaBlock.placedModel, noteJsonObjectVariants, vanillaBlock.placedModel.id, vanillaBlock);
                            }
                            else
                            {
                                PluginLogger.error("Error: Seems you used all the available REAL_NOTE blocks. Please consider reducing them and use TILE type or REAL (if available).");
                            }
                        }
                    }
                    else if (vanillaBlock.realBlockType == RealBlockType.REAL_WIRE)
                    {
                        if (ItemsAdderSettings.wireBlocksEnabled)
                        {
                            // Tripwire ids are 1008 to 1134.
                            if (vanillaBlock.placedModel.id >= 1008 && vanillaBlock.placedModel.id < 1135)
                            {
                                addCustomBlockVariant(vanillaBlock.placedModel, wireJsonObjectVariants, vanillaBlock.placedModel.id, vanillaBlock);
                            }
                            else
                            {
                                PluginLogger.error("Error: Seems you used all the available REAL_WIRE blocks. Please consider reducing them and use TILE type or REAL_NOTE (if available).");
                            }
                        }
                    }

                }
                else if (item instanceof CustomFireBlock)
                {
                    if (ItemsAdderSettings.fireBlocksEnabled)
                    {
                        CustomFireBlock vanillaBlock = (CustomFireBlock) item;
                        // A custom fire takes one fire age from 1 to 15, so at most fifteen fit
                        // and age 0 is never given to a custom block.
                        if (vanillaBlock.ageState.value >= 1 && vanillaBlock.ageState.value <= 15)
                        {
                            fireMultipartJsonArray.addAll(fireMultipartFor(vanillaBlock, vanillaBlock.ageState.value));
                            fireBlocks.add(vanillaBlock.ageState.value);
                        }
                        else
                        {
                            PluginLogger.error("Error: Seems you used all the available FIRE blocks! (max is 15).");
                        }
                    }
                }
            }

            // Walks every id slot from 0 to 1136 and, for each range whose block family is
            // enabled, passes the id to addVariant or addModelVariant with a fallback model.
            for (int i = 0; i <= 1136; i++)
            {
                if (i >= 0 && i <= 62)
                {
                    if (ItemsAdderSettings.mushroomBlocksEnabled)
                    {
                        addVariant(brownJsonObjectVariants, i, RealBlockType.REAL, Material.BROWN_MUSHROOM_BLOCK, "block/original/brown_mushroom_block");
                    }
                }
                else if (i >= 64 && i <= 126)
                {
                    if (ItemsAdderSettings.mushroomBlocksEnabled)
                    {
                        addVariant(brownJsonObjectVariants, i, RealBlockType.REAL, Material.RED_MUSHROOM_BLOCK, "block/original/red_mushroom_block_true");
                    }
                }
                else if (i >= 128 && i <= 190)
                {
                    if (ItemsAdderSettings.mushroomBlocksEnabled)
                    {
                        addVariant(brownJsonObjectVariants, i, RealBlockType.REAL, Material.MUSHROOM_STEM, "block/original/mushroom_stem");
                    }
                }
                else if (i >= 192 && i < 255)
                {
                    if (ItemsAdderSettings.chorusBlocksEnabled)
                    {
                        addVariant(brownJsonObjectVariants, i, RealBlockType.REAL_TRANSPARENT, Material.CHORUS_PLANT, "block/original/chorus_plant");
                    }
                }
                else if (i >= 256 && i < 1006)
                {
                    if (ItemsAdderSettings.noteBlocksEnabled)
                    {
                        addModelVariant(noteJsonObjectVariants, i, RealBlockType.REAL_NOTE, "block/original/note_block");
                    }
                }
                else if (i >= 1007 && i < 1136)
                {
                    if (ItemsAdderSettings.wireBlocksEnabled)
                    {
                        addModelVariant(wireJsonObjectVariants, i, RealBlockType.REAL_WIRE, "block/tripwire_attached_n");
                    }
                }
            }

            if (ItemsAdderSettings.fireBlocksEnabled)
            {
                // Each fire age from 0 to 15 not taken by a custom fire gets a fresh template copy
                // with its age set; e.g. with one custom fire at age 3, ages 0, 1, 2 and 4 to 15
                // come from the template, so each age appears once in the final multipart.
                for (int i = 0; i <= 15; i++)
                {
                    if (!fireBlocks.contains(i))
                    {
                        JSONArray clone = FastJsonUtils.copyJsonArray(fireMultipart);
                        for (Object object : clone)
                        {
                            JSONObject fireEntry = (JSONObject) object;
                            setFireAge(fireEntry, i);
                        }

                        fireMultipartJsonArray.addAll(clone);
                    }
                }
            }

            // Written back here because getJsonObjectOrDefault may have returned a new object not
            // yet attached to its template.
            brownJsonObject.put("variants", brownJsonObjectVariants);
            redJsonObject.put("variants", redJsonObjectVariants);
            stemJsonObject.put("variants", stemJsonObjectVariants);
            chorusJsonObject.put("variants", chorusJsonObjectVariants);
            noteJsonObject.put("variants", noteJsonObjectVariants);
            fireMultipartJsonObject.put("multipart", fireMultipartJsonArray);
            wireJsonObject.put("variants", wireJsonObjectVariants);
        }

        // Only enabled families are returned; disabled ones may still have been built above but
        // are dropped here.
        HashMap wrappedBlockstates = new HashMap();
        if (ItemsAdderSettings.mushroomBlocksEnabled)
        {
            wrappedBlockstates.putAll(wrapBlockstate(Material.BROWN_MUSHROOM_BLOCK, brownJsonObject));
            wrappedBlockstates.putAll(wrapBlockstate(Material.RED_MUSHROOM_BLOCK, redJsonObject));
            wrappedBlockstates.putAll(wrapBlockstate(Material.MUSHROOM_STEM, stemJsonObject));
        }
        if (ItemsAdderSettings.chorusBlocksEnabled)
        {
            wrappedBlockstates.putAll(wrapBlockstate(Material.CHORUS_PLANT, chorusJsonObject));
        }
        if (ItemsAdderSettings.noteBlocksEnabled)
        {
            wrappedBlockstates.putAll(wrapBlockstate(Material.NOTE_BLOCK, noteJsonObject));
        }
        if (ItemsAdderSettings.fireBlocksEnabled)
        {
            wrappedBlockstates.putAll(wrapBlockstate(Material.FIRE, fireMultipartJsonObject));
        }
        if (ItemsAdderSettings.wireBlocksEnabled)
        {
            wrappedBlockstates.putAll(wrapBlockstate(Material.TRIPWIRE, wireJsonObject));
        }
        return wrappedBlockstates;
    }

    /**
     * Common path for all variant writing: the property string for the id becomes the variant key
     * and putVariantModel fills the value. Any family other than the four listed raises
     * RuntimeException.
     */
    private void addBlockVariant(@Nullable InstrumentUtils placedModel, JSONObject json, int id, RealBlockType blockKind, @Nullable Material material, String model)
    {
        switch (blockKind)
        {
            case REAL_NOTE:
            case REAL:
            case REAL_TRANSPARENT:
            case REAL_WIRE:
            {
                putVariantModel(placedModel, json, model, describeProperties(blockKind, material, id));
                return;
            }
        }
        throw new RuntimeException("Not implemented!");
    }

    /**
     * Uses the block's own family and its buildKey model name, and passes no material.
     */
    private void addCustomBlockVariant(InstrumentUtils placedModel, JSONObject json, int id, PlacedCustomBlock vanillaBlock)
    {
        addBlockVariant(placedModel, json, id, vanillaBlock.realBlockType, null, vanillaBlock.buildKey(false, true));
    }

    private void addModelVariant(JSONObject json, int id, RealBlockType blockKind, String model)
    {
        addVariant(json, id, blockKind, null, model);
    }

    private void addVariant(JSONObject json, int id, RealBlockType blockKind, @Nullable Material material, String model)
    {
        addBlockVariant(null, json, id, blockKind, material, model);
    }

    /**
     * Writes nothing when placedModel is null. With extraData present, the variant becomes a
     * weighted list built from each image's name, weight, x, y and uvlock, and the model argument
     * is not used; otherwise it is a single object with the model and optional x and y rotations.
     */
    private void putVariantModel(@Nullable InstrumentUtils placedModel, JSONObject json, String model, String variant)
    {
        if (placedModel != null)
        {
            // Weighted list of models
            if (placedModel.extraData != null)
            {
                JSONArray models = new JSONArray();
                for (ImageInfo img : (List<ImageInfo>) placedModel.extraData)
                {
                    JSONObject object = new JSONObject();
                    object.put("model", img.name);
                    object.put("weight", img.weight);
                    object.put("x", img.x);
                    object.put("y", img.y);
                    object.put("uvlock", img.uvlock);
                    models.add(object);
                }
                json.put(variant, models);
                return;
            }

            JSONObject obj = new JSONObject();
            obj.put("model", model);
            // Rotations must be multiples of 90, and zero is left out of the JSON; e.g. getVariant
            // 180 gives "x":180, while 45 logs an error and the model is written without rotation
            // on that axis.
            if (placedModel.getVariant() % 90 == 0)
            {
                if (placedModel.getVariant() != 0)
                {
                    obj.put("x", placedModel.getVariant());
                }
            }
            else
            {
                PluginLogger.error("Invalid 'rotx' for '" + placedModel.info.getNamespacedID() + "' block model. Allowed values: 0,90,180,270. File: " + placedModel.info.getFilePath());
            }

            if (placedModel.getSubVariant() % 90 == 0)
            {
                if (placedModel.getSubVariant() != 0)
                {
                    obj.put("y", placedModel.getSubVariant());
                }
            }
            else
            {
                PluginLogger.error("Invalid 'roty' for '" + placedModel.info.getNamespacedID() + "' block model. Allowed values: 0,90,180,270. File: " + placedModel.info.getFilePath());
            }
            json.put(variant, obj);
        }
    }

    /**
     * Builds the Bukkit property string used as the variant key for an id by getting that id's
     * block data from InstrumentUtils and reading its properties back.
     */
    private String describeProperties(RealBlockType blockKind, Material material, int id)
    {
        switch (blockKind)
        {
            case REAL:
            case REAL_TRANSPARENT:

                MultipleFacing mushroomData = InstrumentUtils.createMushroomData(id, null, material);
                // Faces in the fixed order down, east, north, south, up, west, each written as
                // true or false.
                return
                        "down=" + mushroomData.getFaces().contains(BlockFace.DOWN) +
                                ",east=" + mushroomData.getFaces().contains(BlockFace.EAST) +
                                ",north=" + mushroomData.getFaces().contains(BlockFace.NORTH) +
                                ",south=" + mushroomData.getFaces().contains(BlockFace.SOUTH) +
                                ",up=" + mushroomData.getFaces().contains(BlockFace.UP) +
                                ",west=" + mushroomData.getFaces().contains(BlockFace.WEST);

            case REAL_NOTE:

                NoteBlock noteData = (NoteBlock) InstrumentUtils.getBlockData(id, blockKind);
                // Produces, for example, "instrument=<name>,note=<0-24>,powered=<bool>". The
                // instrument name comes from InstrumentUtils.getInstrumentName.
                return "instrument=" + InstrumentUtils.getInstrumentName(noteData.getInstrument()) + ",note=" + noteData.getNote().getId() + ",powered=" + noteData.isPowered();

            case REAL_WIRE:

                Tripwire wireData = (Tripwire) InstrumentUtils.createWireData(id);
                // Seven tripwire properties, each written as true or false.
                return
                        "attached=" + wireData.isAttached() +
                                ",east=" + wireData.hasFace(BlockFace.EAST) +
                                ",north=" + wireData.hasFace(BlockFace.NORTH) +
                                ",south=" + wireData.hasFace(BlockFace.SOUTH) +
                                ",disarmed=" + wireData.isDisarmed() +
                                ",west=" + wireData.hasFace(BlockFace.WEST) +
                                ",powered=" + wireData.isPowered();
            default:
                throw new RuntimeException("Not imlemented");
        }
    }

    /**
     * Custom fire models are named namespace:id, and the block's renderType chooses between
     * animated frames and a single face-conditioned model.
     */
    private JSONArray fireMultipartFor(CustomFireBlock fireBlock, int id)
    {
        return buildFireMultipart(id, fireBlock.getNamespace() + ":" + fireBlock.getId(), fireBlock.renderType);
    }

    /**
     * For the FIRE render type, copies the template, stamps the age, and names each apply model as
     * the base name plus the next frame suffix, e.g. mypack:blue_fire_fire_floor0 for the first.
     * Other types give one entry whose conditions come from faceConditions(id) and whose model is
     * the base name.
     */
    private JSONArray buildFireMultipart(int id, String model, RealBlockType blockKind)
    {
        if (blockKind == RealBlockType.FIRE)
        {
            List frames = fireFrames;
            int frameIndex = 0;
            // Work on a copy so the shared template stays untouched
            JSONArray fireMultipartJsonArray = FastJsonUtils.copyJsonArray(fireMultipart);
            for (Object object : fireMultipartJsonArray)
            {
                JSONObject fireEntry = (JSONObject) object;
                setFireAge(fireEntry, id);
                for (Object applyEntry : fireEntry.getJSONArray("apply"))
                {
                    JSONObject jsonObject = (JSONObject) applyEntry;
                    jsonObject.put("model", model + "_" + frames.get(frameIndex));
                    frameIndex++;
                }
            }
            return fireMultipartJsonArray;
        }
        else
        {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("when", faceConditions(id));
            JSONObject apply = new JSONObject();
            apply.put("model", model);
            jsonObject.put("apply", apply);
            jsonArray.add(jsonObject);
            return jsonArray;
        }
    }

    /**
     * Maps the low six bits of id to faces, bit 0 to west up through bit 5 to down; e.g. id 5
     * (bits 0 and 2) gives west=true, south=true and the other four false.
     */
    public static JSONObject faceConditions(int id) // each bit of id enables one face
    {
        JSONObject when = new JSONObject();
        String[] modes = new String[]{"down", "east", "north", "south", "up", "west"};
        for (int i = 0; i < modes.length; i++)
        {
            when.put(modes[modes.length - 1 - i], (id & (1 << i)) != 0);
        }
        return when;
    }

    /**
     * The age is stored as a string; inside an OR it goes into every branch, so each alternative
     * is limited to that age.
     */
    private void setFireAge(JSONObject multipartEntry, int age)
    {
        JSONObject when = multipartEntry.getJSONObject("when");
        if (when.containsKey("OR"))
        {
            for (Object object : when.getJSONArray("OR"))
            {
                JSONObject or = (JSONObject) object;
                or.put("age", String.valueOf(age));
            }
        }
        else
        {
            when.put("age", String.valueOf(age));
        }
    }

    /**
     * The path comes from the lower-cased enum name, e.g. Material.RED_MUSHROOM_BLOCK gives
     * assets/minecraft/blockstates/red_mushroom_block.json.
     */
    public HashMap wrapBlockstate(Material material, JSONObject json)
    {
        HashMap wrapped = new HashMap();
        wrapped.put("assets/minecraft/blockstates/" + material.toString().toLowerCase() + ".json", json);
        return wrapped;
    }
}
