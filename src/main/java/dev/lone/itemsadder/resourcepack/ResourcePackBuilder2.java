/*
 * Builds the resource pack zip from generated data, the JSON found in each configured pack folder
 * and files bundled in the plugin jar. itemModels must be filled, by addVanillaOverrides, and
 * fontJson set, by setFont, before buildItemModels runs. buildItemModels merges item model
 * overrides and font providers from the pack folders, then builds atlases and loads sounds.
 * mergePackMeta combines every source pack.mcmeta into packMcmeta. generate then runs on an async
 * task, feeding shaders, textures, models, equipment, tooltips and converted sounds into a
 * ResourcePackBuilder, writes the zip and clears the per-build state in its finally block. Static
 * helpers extract default files, adjust model JSON, strip PNG metadata and turn namespaced IDs
 * into asset paths.
 */
package dev.lone.itemsadder.resourcepack;

import beer.devs.fastnbt.nms.Version;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.google.common.io.BaseEncoding;

import dev.lone.itemsadder.Main;

import dev.lone.itemsadder.utils.json.FastJsonUtils;

import itemsadder.block.AssetGroup;
import itemsadder.block.AssetRef;
import itemsadder.block.BlockRotation;
import itemsadder.block.ArmorAtlasGenerator;
import itemsadder.block.CompiledItem;
import itemsadder.block.ConfigFile;
import itemsadder.block.ConfigSection;
import itemsadder.block.ItemModel;
import itemsadder.block.CustomItem;
import itemsadder.block.DoubleHandler;
import itemsadder.block.ExposedByteStream;
import itemsadder.block.FFmpeg;
import itemsadder.block.BlockstateBuilder;
import itemsadder.block.FontImage;
import itemsadder.block.FontProvidersBuilder;
import itemsadder.block.HashCodeSet;
import itemsadder.block.ItemAdapterHolder;
import itemsadder.block.ItemModelLoader;
import itemsadder.block.ItemGraphicsCompiler;
import itemsadder.block.ItemModelBuilder;
import itemsadder.block.ItemRegistry;
import itemsadder.block.JsonModelFile;
import itemsadder.block.JukeboxSongConfig;
import itemsadder.block.ModelReader;
import itemsadder.block.NoPackHost;
import itemsadder.block.PathUtils;
import itemsadder.block.PluginLogger;
import itemsadder.block.ReflectionUtil;
import itemsadder.block.SchedulerUtils;
import itemsadder.block.ShaderPreprocessor;
import itemsadder.block.SongEffect;
import itemsadder.block.SoundLoader;
import itemsadder.block.SoundsLoader;
import itemsadder.block.Stopwatch;
import itemsadder.block.ItemsAdderSettings;
import itemsadder.block.ValuePair;
import itemsadder.block.VanillaModelOverrides;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.CodeSource;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResourcePackBuilder2
{
    /**
     * Overlay folder for 1.21.4 and later. generate uses this one constant both for the
     * pack.mcmeta overlay entry and for the equipment JSON paths, so the two always name the same
     * directory.
     */
    public static final String OVERLAY_1_21_4_PLUS_DIR = "ia_overlay_1_21_4_plus";

    /**
     * Both flags are volatile because generate changes them on the async task while other threads
     * read them. generating is set before the task is scheduled. generated only becomes true after
     * onFinish has returned, so a caller that polls generated sees it after the finish callback.
     */
    public volatile boolean generating = false;
    public volatile boolean generated = false;
    private final HashSet<String> ignoredExtensions;
    /**
     * Armor texture generator obtained in the constructor. prepareArmors fills it, generate adds
     * its streams to the zip and calls clear(), and clearState calls resetState() for the next
     * build.
     */
    ArmorAtlasGenerator armorTextures;

    /**
     * Keyed by vanilla item name, i.e. the model file name without .json. addVanillaOverrides
     * fills it, buildItemModels replaces the contents with the merged result, and generate writes
     * each entry to assets/minecraft/models/item/<key>.json and passes it to
     * CustomModelDataOverrides.
     */
    public HashMap<String, JSONObject> itemModels;
    /**
     * Filled inside generate by CustomModelDataOverrides.addModelEntry. When the zip is written,
     * each outer key becomes the top folder and each inner key an item model id under
     * assets/minecraft/items.
     */
    public HashMap<String, HashMap<String, JSONObject>> itemModelsByNamespace;
    /**
     * Keyed by the full path inside the pack, and written by generate under that exact key.
     * addItems and addItemGraphics fill it, and a later put with the same path replaces the
     * earlier model.
     */
    public HashMap<String, JSONObject> models;
    /**
     * Keyed by the overlay asset path that addItemGraphics takes from the item graphics. generate
     * writes these with writeJson rather than addJson.
     */
    public HashMap<String, JSONObject> graphicsModels;
    /**
     * Null until setExtraJson runs. generate and clearState call methods on extraJson, langs,
     * atlases and extraFiles without null checks, so each must be assigned before either runs.
     * fontJson is passed to addJson directly.
     */
    public HashMap<String, JSONObject> extraJson;
    public JSONObject fontJson;
    public HashMap<String, String> langs;
    public HashMap<String, JSONObject> atlases;
    /**
     * Assigned from SoundsLoader.loadSounds at the end of buildItemModels. If it stays null,
     * generate writes no assets/minecraft/sounds.json.
     */
    public JSONObject soundsJson;
    /**
     * Texture references collected by addItems, addItemGraphics and buildAtlases. buildAtlases
     * turns some of them into single atlas sources, and generate copies equipment textures to any
     * path a model references with the same file.
     */
    HashCodeSet usedTextures = new HashCodeSet();
    /**
     * Recreated by each buildItemModels call. It collects the PNG files behind accepted custom
     * font providers and behind every font image that has a file.
     */
    public List<File> extraFiles;
    /**
     * Accumulated by mergePackMeta, after which generate appends its own overlay entries.
     * clearState replaces it with an empty object.
     */
    JSONObject packMcmeta = new JSONObject();

    public ResourcePackBuilder2(ResourcePackManager holder)
    {
        // The ignore list is read once here, so a change to resource-pack.zip.ignore-files-ext
        // only takes effect for a newly built instance.
        ignoredExtensions = new HashSet<>(Main.configFile.getStringList("resource-pack.zip.ignore-files-ext"));
        armorTextures = ArmorAtlasGenerator.getInstance(true);

        // Only these four maps are created here. The other per-build fields start as null until
        // the setters, buildAtlases and buildItemModels assign them.
        itemModels = new HashMap<>();
        itemModelsByNamespace = new HashMap<>();
        models = new HashMap<>();
        graphicsModels = new HashMap<>();

        // The check is skipped entirely when the host strategy is a NoPackHost. Otherwise a
        // non-blank resource-pack value in server.properties only logs the padded error banner,
        // and construction continues.
        if (!(holder.hostStrategy instanceof NoPackHost))
        {
            if (hasServerResourcePack())
            {
                PluginLogger.error(" ");
                PluginLogger.error(" ");
                PluginLogger.error(" ");
                PluginLogger.error(" ");
                PluginLogger.error("[Pack] &cERROR: please remove the &6resource-pack &csetting from &6server.properties &cfile. It's in the root folder of the server. Remove it and restart.");
                PluginLogger.error(" ");
                PluginLogger.error(" ");
                PluginLogger.error(" ");
                PluginLogger.error(" ");
            }
        }
    }

    public static void extractDefaultFiles()
    {
        // getCodeSource can return null. In that case nothing is extracted and only the error in
        // the else branch is logged.
        final CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();
        if (codeSource != null)
        {
            Plugin plugin = Main.getInstance();
            boolean infoPrinted = false;
            int count = 0;

            try
            {
                // The jar location is turned into a File through its URI, so the plugin jar can be
                // opened as a JarFile and its entries enumerated.
                File jar = new File(codeSource.getLocation().toURI());

                try (JarFile jarFile = new JarFile(jar))
                {
                    Enumeration<JarEntry> entries = jarFile.entries();

                    while (entries.hasMoreElements())
                    {
                        JarEntry jarFileEntry = entries.nextElement();
                        String name = jarFileEntry.getName();
                        // Only non-directory entries under contents/ are mirrored into the data
                        // folder under the same relative path. For example, contents/a/b.json
                        // lands at <dataFolder>/contents/a/b.json.
                        if (name.startsWith("contents/"))
                        {
                            if (!jarFileEntry.isDirectory())
                            {
                                File resourcePackFile = new File(plugin.getDataFolder(), name);
                                // Files already on disk are never overwritten, so edited defaults
                                // are kept. Deleting a file makes the next call extract the
                                // bundled copy again.
                                if (!resourcePackFile.exists())
                                {
                                    try (InputStream in = jarFile.getInputStream(jarFileEntry))
                                    {
                                        // The header line is logged once, just before the first
                                        // file is written. Nothing is printed when every default
                                        // already exists.
                                        if (!infoPrinted)
                                        {
                                            PluginLogger.log(ChatColor.AQUA + "[Pack] Extracting default files...");
                                            infoPrinted = true;
                                        }

                                        // copyInputStreamToFile creates any missing parent folders
                                        // for the target file.
                                        FileUtils.copyInputStreamToFile(in, resourcePackFile);
                                        PluginLogger.log(ChatColor.AQUA + "[Pack] - Extracted " + name);
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                }

                // Migrate the old black.png path in the internal gui font
                try
                {
                    boolean removed = false;
                    // Rewrites the internal gui font when it was extracted from an older layout.
                    // It only runs if that exact file exists.
                    File file = new File(plugin.getDataFolder() + "/contents/_iainternal/resourcepack/assets/_iainternal/font/gui.json");
                    if (file.exists())
                    {
                        JSONObject json = FastJsonUtils.readJsonFile(file);
                        for (Object providerObj : json.getJSONArray("providers"))
                        {
                            JSONObject provider = (JSONObject) providerObj;
                            // Any provider still pointing at base/black.png is moved to
                            // char/black.png, the path where generate places the bundled black
                            // texture. The rewrite adds one to count no matter how many providers
                            // changed.
                            if (provider.getString("file").equals("base/black.png"))
                            {
                                provider.put("file", "char/black.png");
                                removed = true;
                            }
                        }

                        if (removed)
                        {
                            // The file is only rewritten when at least one provider was changed,
                            // so an up-to-date font keeps its bytes and modification time.
                            FileUtils.write(file, FastJsonUtils.toJsonString(json));
                            count++;
                        }
                    }
                }
                catch (Throwable t)
                {
                    // This failure is caught on its own, so the extraction summary below still
                    // prints and the outer IOException handler is not reached.
                    PluginLogger.error("[Pack] Failed to update old 'contents/_iainternal' files. Consider deleting the folder and regenerate your pack.", t);
                }

                if (count > 0)
                {
                    PluginLogger.log(ChatColor.AQUA + "[Pack] Extracted " + count + " default files.");
                }
            }
            catch (IOException | URISyntaxException e)
            {
                PluginLogger.error("[Pack] ERROR EXTRACTING internal contents!", e);
            }
        }
        else
        {
            PluginLogger.error("[Pack] ERROR EXTRACTING internal contents! Try to download the plugin JAR again and restart.");
        }
    }

    public static void applyGuiLight(JSONObject json)
    {
        // A model with a parent other than item/generated is left alone. A model with no parent,
        // or with item/generated as parent, continues to the gui_light check.
        if (json.containsKey("parent"))
        {
            if (!json.getString("parent").equals("item/generated"))
            {
                return;
            }
        }

        if (json.containsKey("gui_light"))
        {
            return;
        }

        // Example: {"parent":"item/generated"} gains "gui_light":"front".
        // {"parent":"block/cube_all"} is unchanged, and a model that already has any gui_light
        // value keeps it.
        json.put("gui_light", "front");
    }

    public static void applyOptions(JSONObject json)
    {
        // Each enabled setting edits the same object in place. Nothing is copied, so the caller's
        // JSON is changed directly.
        if (ItemsAdderSettings.removeModelGroups)
        {
            removeGroups(json);
        }
        if (ItemsAdderSettings.fixMissingParticle)
        {
            fixParticle(json);
        }
        if (ItemsAdderSettings.fixDarkInInventory)
        {
            applyGuiLight(json);
        }
    }

    public File getPackFile()
    {
        // A new File is built from ItemRegistry.generatedZipPath on every call. The size, date,
        // path and hash getters therefore always read the zip currently on disk.
        return new File(ItemRegistry.generatedZipPath);
    }

    public long getPackLength()
    {
        // File.length returns 0 when the zip does not exist, so this and getPackSizeDisplay do not
        // throw before the first build.
        return getPackFile().length();
    }

    public boolean packExists()
    {
        return getPackFile().exists();
    }

    public String getPackSizeDisplay()
    {
        // byteCountToDisplaySize rounds down to whole units. For example, 5,767,168 bytes is shown
        // as 5 MB.
        return FileUtils.byteCountToDisplaySize(getPackFile().length());
    }

    public String getPackModified()
    {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone. A missing zip has lastModified 0 and is shown as the epoch.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(getPackFile().lastModified()));
    }

    public String getPackPath()
    {
        // Backslashes become forward slashes, so the shown path looks the same on every operating
        // system.
        return PathUtils.displayPath(getPackFile()).replace("\\", "/");
    }

    public String getPackHash()
    {
        try
        {
            byte[] buffer;
            try (InputStream fin = new FileInputStream(getPackFile()))
            {
                // DigestUtils.sha1 reads the whole zip as a stream. The 20-byte digest becomes 40
                // lowercase hex characters through toHex. A missing zip raises
                // FileNotFoundException, which is rethrown wrapped in a RuntimeException.
                buffer = DigestUtils.sha1(fin);
            }

            if (buffer != null)
            {
                return toHex(buffer);
            }
            else
            {
                return BaseEncoding.base16().lowerCase().encode("null".getBytes());
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private String readResourceWith(String filePath, final Function<String, String> f) throws FileNotFoundException
    {
        // Class.getResourceAsStream resolves a path without a leading slash relative to this
        // class's package. The prefix makes it resolve from the classpath root: "internal/a.fsh"
        // becomes "/internal/a.fsh".
        if (!filePath.startsWith("/"))
        {
            filePath = "/" + filePath;
        }

        InputStream inputStream = getClass().getResourceAsStream(filePath);
        if (inputStream != null)
        {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)))
            {
                // Lines are joined with \n. CRLF endings are normalized and the final newline is
                // dropped before f is applied once to the whole text.
                String s = reader.lines().collect(Collectors.joining("\n"));
                return f.apply(s);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        // Reached only when the resource is absent. Callers in generate catch this around the
        // scoreboard shaders, and everywhere else it goes to generate's outer handler.
        throw new FileNotFoundException("Corrupted JAR! Can't find '" + filePath + "' file inside the JAR!");
    }

    private String readResource(String filePath) throws FileNotFoundException
    {
        // Same lookup as readResourceWith, but the text is returned without any transformation.
        if (!filePath.startsWith("/"))
        {
            filePath = "/" + filePath;
        }

        InputStream inputStream = getClass().getResourceAsStream(filePath);
        if (inputStream != null)
        {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)))
            {
                return reader.lines().collect(Collectors.joining("\n"));
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        throw new FileNotFoundException("Corrupted JAR! Can't find '" + filePath + "' file inside the JAR!");
    }

    public void generate(@Nullable Runnable onFinish, @Nullable DoubleHandler onProgress)
    {
        // Both flags are set on the calling thread before scheduling, so a status check made right
        // after this call already sees generating as true.
        generated = false;
        generating = true;

        SchedulerUtils.runAsync(() ->
        {
            PluginLogger.log(ChatColor.AQUA + "[Pack] Compressing resource_pack ... ");
            File tmpOggFolder = SoundLoader.getTmpOggFolder();
            @Nullable ConfigFile tmpOggConfig = SoundLoader.getTmpOggConfig();
            try
            {
                ResourcePackBuilder builder = new ResourcePackBuilder(ItemRegistry.generatedZipPath, ignoredExtensions);

                // The overlays object and its entries array are created only when mergePackMeta
                // did not already supply them. The built-in entries below are appended after any
                // entries merged from source packs.
                if (!packMcmeta.containsKey("overlays"))
                {
                    packMcmeta.put("overlays", new JSONObject());
                }

                if (!packMcmeta.getJSONObject("overlays").containsKey("entries"))
                {
                    packMcmeta.getJSONObject("overlays").put("entries", new JSONArray());
                }

                JSONObject overlay_1_20_5 = new JSONObject();
                overlay_1_20_5.put("directory", "ia_overlay_1_20_5_plus");
                // Each overlay entry pairs a directory with a two-element formats range. The
                // minimum comes from ReflectionUtil.versionNumberOf, and open ranges use the fixed
                // upper value 9999.
                overlay_1_20_5.put("formats", new JSONArray().fluentAdd(ReflectionUtil.versionNumberOf(Version.v1_20_5)).fluentAdd(9999));
                packMcmeta.getJSONObject("overlays").getJSONArray("entries").add(overlay_1_20_5);

                JSONObject overlay_1_21_2 = new JSONObject();
                overlay_1_21_2.put("directory", "ia_overlay_1_21_2_plus");
                overlay_1_21_2.put("formats", new JSONArray().fluentAdd(ReflectionUtil.versionNumberOf(Version.v1_21_3)).fluentAdd(9999));
                packMcmeta.getJSONObject("overlays").getJSONArray("entries").add(overlay_1_21_2);

                JSONObject overlay_1_21_4_5 = new JSONObject();
                overlay_1_21_4_5.put("directory", "ia_overlay_1_21_4_to_5");
                // This range closes at the 1.21.5 number, while the ia_overlay_1_21_5 entry below
                // uses the same number for minimum and maximum, so it matches that single format
                // only.
                overlay_1_21_4_5.put("formats", new JSONArray().fluentAdd(ReflectionUtil.versionNumberOf(Version.v1_21_4)).fluentAdd(ReflectionUtil.versionNumberOf(Version.v1_21_5)));
                packMcmeta.getJSONObject("overlays").getJSONArray("entries").add(overlay_1_21_4_5);

                JSONObject overlay_1_21_4 = new JSONObject();
                overlay_1_21_4.put("directory", OVERLAY_1_21_4_PLUS_DIR);
                overlay_1_21_4.put("formats", new JSONArray().fluentAdd(ReflectionUtil.versionNumberOf(Version.v1_21_4)).fluentAdd(9999));
                packMcmeta.getJSONObject("overlays").getJSONArray("entries").add(overlay_1_21_4);

                JSONObject overlay_1_21_5 = new JSONObject();
                overlay_1_21_5.put("directory", "ia_overlay_1_21_5");
                overlay_1_21_5.put("formats", new JSONArray().fluentAdd(ReflectionUtil.versionNumberOf(Version.v1_21_5)).fluentAdd(ReflectionUtil.versionNumberOf(Version.v1_21_5)));
                packMcmeta.getJSONObject("overlays").getJSONArray("entries").add(overlay_1_21_5);

                JSONObject overlay_1_21_6 = new JSONObject();
                overlay_1_21_6.put("directory", "ia_overlay_1_21_6_plus");
                overlay_1_21_6.put("formats", new JSONArray().fluentAdd(ReflectionUtil.versionNumberOf(Version.v1_21_6)).fluentAdd(9999));
                packMcmeta.getJSONObject("overlays").getJSONArray("entries").add(overlay_1_21_6);

                // Each item model is registered twice, once per overlay version, and each
                // registration uses a new CustomModelDataOverrides. Because this loop runs inside
                // generate, buildItemModels must already have merged itemModels.
                itemModels.forEach((k, v) ->
                {
                    new CustomModelDataOverrides().addModelEntry(itemModelsByNamespace, OverlayVersion.v_1_21_4_to_5, k, v);
                    new CustomModelDataOverrides().addModelEntry(itemModelsByNamespace, OverlayVersion.v_1_21_6_plus, k, v);
                });

                if (ItemsAdderSettings.isScoreboardHandlingEnabled())
                {
                    try
                    {
                        // The vertex shaders pass through stripShaderSections, which drops tagged
                        // blocks for disabled settings. The two .json shader definitions are
                        // copied unchanged.
                        builder.addUtf8Text(readResourceWith("internal/shaders/text_effects/legacy/rendertype_text.vsh", ResourcePackBuilder2::stripShaderSections), "assets/minecraft/shaders/core/rendertype_text.vsh");
                        builder.addUtf8Text(readResourceWith("internal/shaders/text_effects/ia_overlay_1_21_6_plus/rendertype_text.vsh", ResourcePackBuilder2::stripShaderSections), "ia_overlay_1_21_6_plus/assets/minecraft/shaders/core/rendertype_text.vsh");
                        builder.addText("internal/shaders/text_effects/legacy/rendertype_text.json", "assets/minecraft/shaders/core/rendertype_text.json");
                        builder.addText("internal/shaders/text_effects/ia_overlay_1_21_2_plus/rendertype_text.json", "ia_overlay_1_21_2_plus/assets/minecraft/shaders/core/rendertype_text.json");
                    }
                    catch (FileNotFoundException e)
                    {
                        // A missing shader resource is only logged here, and the rest of the pack
                        // is still built without the scoreboard shaders.
                        PluginLogger.error("Error replacing placeholders in shader.", e);
                    }
                }

                // CUSTOM ARMOR TEXTURES ########################################################################
                String entityFsh1_21_5 = null;
                // Shared by the armor and emote sections. A non-null value means the matching
                // overlay receives entity.fsh and entity.vsh further down.
                String entityFsh1_21_6 = null;
                if (ItemsAdderSettings.customArmorShadersEnabled)
                {
                    // When no armor streams were produced, only the error is logged. The ignored
                    // suffixes and emissive.properties below are still registered.
                    if (armorTextures.hasStreams())
                    {
                        if (ItemsAdderSettings.shader1214Lower)
                        {
                            // %TEX_RES% becomes armorTextures.halfHeight as text. For example,
                            // halfHeight 32 writes "32" into the legacy fragment shader.
                            builder.addUtf8Text(readResourceWith("internal/shaders/armors/legacy/rendertype_armor_cutout_no_cull.fsh", s -> s.replace("%TEX_RES%", String.valueOf(armorTextures.halfHeight))), "assets/minecraft/shaders/core/rendertype_armor_cutout_no_cull.fsh");
                            builder.addText("internal/shaders/armors/legacy/rendertype_armor_cutout_no_cull.json", "assets/minecraft/shaders/core/rendertype_armor_cutout_no_cull.json");

                            builder.addText("internal/shaders/armors/legacy/rendertype_armor_cutout_no_cull.vsh", "assets/minecraft/shaders/core/rendertype_armor_cutout_no_cull.vsh");
                            builder.addText("internal/shaders/armors/ia_overlay_1_21_2_plus/rendertype_armor_cutout_no_cull.json", "ia_overlay_1_21_2_plus/assets/minecraft/shaders/core/rendertype_armor_cutout_no_cull.json");
                        }

                        if (ItemsAdderSettings.shader1215Plus)
                        {
                            // Placeholders are filled now, from the atlas size computed by
                            // replaceAtlasPlaceholders. The text is only written to the zip after
                            // the emote section.
                            entityFsh1_21_5 = readResourceWith("internal/shaders/armors_emotes/ia_overlay_1_21_5/entity.fsh", this::replaceAtlasPlaceholders);
                            entityFsh1_21_6 = readResourceWith("internal/shaders/armors_emotes/ia_overlay_1_21_6_plus/entity.fsh", this::replaceAtlasPlaceholders);
                        }

                        // Each layer stream is added twice: at the legacy armor path and at the
                        // 1.21.2+ overlay equipment path.
                        builder.addOutputStream(armorTextures.streamLayer1, "assets/minecraft/textures/models/armor/leather_layer_1.png");
                        builder.addOutputStream(armorTextures.streamLayer2, "assets/minecraft/textures/models/armor/leather_layer_2.png");

                        builder.addOutputStreamEntry(armorTextures.streamLayer1, "ia_overlay_1_21_2_plus/assets/minecraft/textures/entity/equipment/humanoid/leather.png", true);
                        builder.addOutputStreamEntry(armorTextures.streamLayer2, "ia_overlay_1_21_2_plus/assets/minecraft/textures/entity/equipment/humanoid_leggings/leather.png", true);

                        builder.addText("internal/textures/leather_layer_1_overlay.png", "assets/minecraft/textures/models/armor/leather_layer_1_overlay.png");
                        builder.addText("internal/textures/leather_layer_2_overlay.png", "assets/minecraft/textures/models/armor/leather_layer_2_overlay.png");
                        builder.addText("internal/textures/leather_layer_1_overlay.png", "ia_overlay_1_21_2_plus/assets/minecraft/textures/entity/equipment/humanoid/leather_overlay.png");
                        builder.addText("internal/textures/leather_layer_2_overlay.png", "ia_overlay_1_21_2_plus/assets/minecraft/textures/entity/equipment/humanoid_leggings/leather_overlay.png");
                    }
                    else
                    {
                        PluginLogger.error("Failed to generate the armors textures. Something went wrong.");
                    }

                    if (ItemsAdderSettings.optifineCitArmors)
                    {
                        // generatedFiles maps a zip path to a stream, so each key is used
                        // unchanged as the entry path.
                        armorTextures.generatedFiles.forEach((k, v) -> builder.addOutputStream(v, k));
                    }

                    for (String path : armorTextures.textureKeys)
                    {
                        // Every generated armor texture key and each leather texture path is
                        // registered with addIgnoredSuffix after the generated streams were added.
                        builder.addIgnoredSuffix(path);
                    }

                    builder.addIgnoredSuffix("assets/minecraft/textures/models/armor/leather_layer_1.png");
                    builder.addIgnoredSuffix("assets/minecraft/textures/models/armor/leather_layer_2.png");
                    builder.addIgnoredSuffix("assets/minecraft/textures/models/armor/leather_layer_1_overlay.png");
                    builder.addIgnoredSuffix("assets/minecraft/textures/models/armor/leather_layer_2_overlay.png");
                    builder.addIgnoredSuffix("assets/minecraft/textures/entity/equipment/humanoid/leather.png");
                    builder.addIgnoredSuffix("assets/minecraft/textures/entity/equipment/humanoid_leggings/leather.png");
                    builder.addText("internal/emissive.properties", "assets/minecraft/optifine/emissive.properties");

                    // clear() runs only after every armor stream has been handed to the builder
                    // above.
                    armorTextures.clear();
                }
                else
                {
                    // With custom armor shaders off, addLeatherLayers adds the bundled leather
                    // layers only when overwriteLeatherLayers is set. The warning fires when the
                    // registry reports armor colors.
                    addLeatherLayers(builder);
                    if (ItemRegistry.getInstance().hasArmorColors())
                    {
                        PluginLogger.warn("Found custom armors but you disabled `generate-custom-armors-textures`. Armors might not show.");
                    }
                }

                //EMOTES ########################################################################
                if (ItemsAdderSettings.customEntityEmotes)
                {
                    builder.addText("internal/player/parm_left_3.json", "assets/_iainternal/models/entity/player/parm_left_3.json");
                    builder.addText("internal/player/parm_right_4.json", "assets/_iainternal/models/entity/player/parm_right_4.json");
                    builder.addText("internal/player/pbody_2.json", "assets/_iainternal/models/entity/player/pbody_2.json");
                    builder.addText("internal/player/phead_0.json", "assets/_iainternal/models/entity/player/phead_0.json");
                    builder.addText("internal/player/pleg_left_1.json", "assets/_iainternal/models/entity/player/pleg_left_1.json");
                    builder.addText("internal/player/pleg_right_5.json", "assets/_iainternal/models/entity/player/pleg_right_5.json");
                    builder.addText("internal/player/sus_6.json", "assets/_iainternal/models/entity/player/sus_6.json");
                    // Adds dummy_0 to dummy_5, all copies of sus_6.json, so seven player part
                    // files come from that one resource.
                    for (int i = 0; i < 6; i++)
                    {
                        builder.addText("internal/player/sus_6.json", "assets/_iainternal/models/entity/player/dummy_" + i + ".json");
                    }

                    if (ItemsAdderSettings.emoteShadersEnabled)
                    {
                        builder.addText("internal/shaders/emotes/legacy/rendertype_entity_translucent.fsh", "assets/minecraft/shaders/core/rendertype_entity_translucent.fsh");
                        builder.addText("internal/shaders/emotes/legacy/rendertype_entity_translucent.vsh", "assets/minecraft/shaders/core/rendertype_entity_translucent.vsh");
                        builder.addText("internal/shaders/emotes/legacy/rendertype_entity_translucent.json", "assets/minecraft/shaders/core/rendertype_entity_translucent.json");
                        builder.addText("internal/shaders/emotes/ia_overlay_1_21_2_plus/rendertype_entity_translucent.json", "ia_overlay_1_21_2_plus/assets/minecraft/shaders/core/rendertype_entity_translucent.json");
                        builder.addText("internal/shaders/emotes/ia_overlay_1_20_5_plus/rendertype_entity_translucent.vsh", "ia_overlay_1_20_5_plus/assets/minecraft/shaders/core/rendertype_entity_translucent.vsh");

                        if (ItemsAdderSettings.emoteShadersEnabled)
                        {
                            // Filled only when the armor section did not already read them. These
                            // raw copies have no placeholder replacement.
                            if (entityFsh1_21_5 == null)
                            {
                                entityFsh1_21_5 = readResource("internal/shaders/armors_emotes/ia_overlay_1_21_5/entity.fsh");
                            }
                            if (entityFsh1_21_6 == null)
                            {
                                entityFsh1_21_6 = readResource("internal/shaders/armors_emotes/ia_overlay_1_21_6_plus/entity.fsh");
                            }
                        }
                    }
                }

                if (entityFsh1_21_5 != null)
                {
                    // With shader1215Plus off, both tagged armor blocks are removed. (?s) lets .*?
                    // span lines, and the lazy match stops at the first end marker. Example:
                    // emotes on and armor shaders off read the raw file, and both blocks are
                    // stripped.
                    if (!ItemsAdderSettings.shader1215Plus)
                    {
                        entityFsh1_21_5 = entityFsh1_21_5.replaceAll("(?s)//%START_CUSTOM_ARMORS_VARS%.*?//%END_CUSTOM_ARMORS_VARS%", "");
                        entityFsh1_21_5 = entityFsh1_21_5.replaceAll("(?s)//%START_CUSTOM_ARMORS%.*?//%END_CUSTOM_ARMORS%", "");
                    }
                    builder.addUtf8Text(entityFsh1_21_5, "ia_overlay_1_21_5/assets/minecraft/shaders/core/entity.fsh");
                    // The vertex shader is always read raw and added next to the fragment shader
                    // of the same overlay.
                    builder.addUtf8Text(readResource("internal/shaders/armors_emotes/ia_overlay_1_21_5/entity.vsh"), "ia_overlay_1_21_5/assets/minecraft/shaders/core/entity.vsh");
                }

                if (entityFsh1_21_6 != null)
                {
                    if (!ItemsAdderSettings.shader1215Plus)
                    {
                        entityFsh1_21_6 = entityFsh1_21_6.replaceAll("(?s)//%START_CUSTOM_ARMORS_VARS%.*?//%END_CUSTOM_ARMORS_VARS%", "");
                        entityFsh1_21_6 = entityFsh1_21_6.replaceAll("(?s)//%START_CUSTOM_ARMORS%.*?//%END_CUSTOM_ARMORS%", "");
                    }
                    builder.addUtf8Text(entityFsh1_21_6, "ia_overlay_1_21_6_plus/assets/minecraft/shaders/core/entity.fsh");
                    builder.addUtf8Text(readResource("internal/shaders/armors_emotes/ia_overlay_1_21_6_plus/entity.vsh"), "ia_overlay_1_21_6_plus/assets/minecraft/shaders/core/entity.vsh");
                }

                // DEFAULT FILES ########################################################################
                builder.addText("internal/textures/empty.png", "assets/minecraft/textures/item/empty.png");
                // char/black.png is the path that extractDefaultFiles moves the internal gui font
                // to.
                builder.addText("internal/textures/black.png", "assets/minecraft/textures/char/black.png");

                builder.addText("internal/models/item/base/furniture_big_painting.json", "assets/minecraft/models/item/base/furniture_big_painting.json");
                builder.addText("internal/models/item/base/furniture_long_painting.json", "assets/minecraft/models/item/base/furniture_long_painting.json");
                builder.addText("internal/models/item/base/furniture_painting.json", "assets/minecraft/models/item/base/furniture_painting.json");
                builder.addText("internal/models/item/base/furniture_tall_painting.json", "assets/minecraft/models/item/base/furniture_tall_painting.json");

                builder.addText("internal/models/block/base/block_tile.json", "assets/minecraft/models/block/base/block_tile.json");

                builder.addText("internal/models/block/original/brown_mushroom_block.json", "assets/minecraft/models/block/original/brown_mushroom_block.json");
                builder.addText("internal/models/block/original/chorus_plant.json", "assets/minecraft/models/block/original/chorus_plant.json");
                builder.addText("internal/models/block/original/mushroom_stem.json", "assets/minecraft/models/block/original/mushroom_stem.json");
                builder.addText("internal/models/block/original/note_block.json", "assets/minecraft/models/block/original/note_block.json");
                builder.addText("internal/models/block/original/red_mushroom_block.json", "assets/minecraft/models/block/original/red_mushroom_block.json");

                builder.addText("internal/models/block/base/cross.json", "assets/minecraft/models/block/cross.json");

                builder.addText("internal/models/block/spawner.json", "assets/minecraft/models/block/spawner.json");

                // Item models go under models/item by name, and models use their stored path.
                // graphicsModels, extraJson and atlases use writeJson, and langs use addString. An
                // atlas key such as "blocks.json" becomes assets/minecraft/atlases/blocks.json.
                itemModels.forEach((k, v) -> builder.addJson(v, "assets/minecraft/models/item/" + k + ".json"));
                models.forEach((k, v) -> builder.addJson(v, k));
                graphicsModels.forEach((k, v) -> builder.writeJson(v, k));
                extraJson.forEach((k, v) -> builder.writeJson(v, k));
                langs.forEach((k, v) -> builder.addString(v, "assets/minecraft/lang/" + k + ".json", false));
                atlases.forEach((k, v) -> builder.writeJson(v, "assets/minecraft/atlases/" + k));

                if (soundsJson != null)
                {
                    builder.writeJson(soundsJson, "assets/minecraft/sounds.json");
                }

                // The same font JSON is written as default.json and, when uniformFont is set,
                // again as uniform.json.
                builder.addJson(fontJson, "assets/minecraft/font/default.json");
                if (ItemsAdderSettings.uniformFont)
                {
                    builder.addJson(fontJson, "assets/minecraft/font/uniform.json");
                }

                // Equipment and tooltip entries are only produced when the running server is at
                // least 1.21.3.
                if(Version.isAtLeast(Version.v1_21_3))
                {
                    ItemRegistry.getInstance().getEquipmentsByKey().forEach(((equipmentId, definition) ->
                    {
                        PluginLogger.log("###### Generating equipment: " + equipmentId);

                        // Both layer textures must resolve to files. If either is missing, this
                        // equipment is skipped with an error and nothing is written for it.
                        File head = ItemRegistry.findResourceFile(ItemRegistry.getTexturePath(definition.getId().getNamespace(), definition.getLayer1Texture()));
                        File legs = ItemRegistry.findResourceFile(ItemRegistry.getTexturePath(definition.getId().getNamespace(), definition.getLayer2Texture()));
                        if (head != null && legs != null)
                        {
                            JSONObject equipmentJson = new JSONObject();
                            // Both layers point at the equipment id. For id myns:ruby this gives
                            // {"layers":{"humanoid":[{"texture":"myns:ruby"}],"humanoid_leggings":[{"texture":"myns:ruby"}]}}.
                            equipmentJson.fluentPut("layers", new JSONObject()
                                    .fluentPut("humanoid", new JSONArray().fluentAdd(new JSONObject().fluentPut("texture", equipmentId.toString())))
                                    .fluentPut("humanoid_leggings", new JSONArray().fluentAdd(new JSONObject().fluentPut("texture", equipmentId.toString())))
                            );

                            // For myns:ruby the head texture goes to
                            // ia_overlay_1_21_2_plus/assets/myns/textures/entity/equipment/humanoid/ruby.png,
                            // and the legs texture goes under humanoid_leggings.
                            builder.addFile(head, "ia_overlay_1_21_2_plus/assets/" + equipmentId.getNamespace() + "/textures/entity/equipment/humanoid/" + equipmentId.getKey() + ".png", false);
                            builder.addFile(legs, "ia_overlay_1_21_2_plus/assets/" + equipmentId.getNamespace() + "/textures/entity/equipment/humanoid_leggings/" + equipmentId.getKey() + ".png", false);
                            builder.writeJson(equipmentJson, "ia_overlay_1_21_2_plus/assets/" + equipmentId.getNamespace() + "/models/equipment/" + equipmentId.getKey() + ".json");

                            // The same JSON is written under models/equipment in the 1.21.2
                            // overlay and under equipment/ in the 1.21.4+ overlay.
                            builder.writeJson(equipmentJson, OVERLAY_1_21_4_PLUS_DIR + "/assets/" + equipmentId.getNamespace() + "/equipment/" + equipmentId.getKey() + ".json");

                            // Any used texture whose file is the head or legs file is also copied
                            // to the path the model refers to. The continue skips the legs test
                            // once the head matched, so a file used for both layers is added once
                            // per reference.
                            for (AssetRef assetRef : (Iterable<AssetRef>) usedTextures)
                            {
                                File textureFile = assetRef.getFile();
                                if (textureFile.equals(head))
                                {
                                    String path = assetRef.getTexturePath();
                                    PluginLogger.devLog("----Found used model texture: " + assetRef.path + " -> " + path);
                                    try
                                    {
                                        builder.addStreamEntry(FileUtils.openInputStream(head), path, false);
                                    }
                                    catch (IOException e)
                                    {
                                        // A stream that cannot be opened is only printed, and the
                                        // loop moves on to the next reference.
                                        e.printStackTrace();
                                    }
                                    continue;
                                }

                                if (textureFile.equals(legs))
                                {
                                    String path = assetRef.getTexturePath();
                                    PluginLogger.devLog("----Found used model texture: " + assetRef.path + " -> " + path);
                                    try
                                    {
                                        builder.addStreamEntry(FileUtils.openInputStream(legs), path, false);
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        else
                        {
                            PluginLogger.error("Failed to find equipment texture for " + equipmentId + ". WTF? This is probably a bug.");
                        }
                    }));

                    ItemRegistry.getInstance().getEquipmentList().forEach((key) ->
                    {
                        File background = ItemRegistry.findResourceFile(ItemRegistry.getTexturePath(null, key + "_background"));
                        File frame = ItemRegistry.findResourceFile(ItemRegistry.getTexturePath(null, key + "_frame"));

                        // Background and frame are both required. Each .mcmeta companion is
                        // optional and is copied with the .png.mcmeta suffix next to its texture.
                        if(background != null && frame != null)
                        {
                            PluginLogger.log(ChatColor.AQUA + "###### Generating tooltip: " + key);

                            builder.addFile(background, "ia_overlay_1_21_2_plus/assets/"+key.getNamespace()+"/textures/gui/sprites/tooltip/"+key.getKey()+"_background.png", false);
                            builder.addFile(frame, "ia_overlay_1_21_2_plus/assets/"+key.getNamespace()+"/textures/gui/sprites/tooltip/"+key.getKey()+"_frame.png", false);

                            // The .mcmeta file is found by appending ".mcmeta" to the resolved
                            // texture path of the same key.
                            File backgroundMCMETA = ItemRegistry.findResourceFile(ItemRegistry.getTexturePath(null, key + "_background") + ".mcmeta");
                            if (backgroundMCMETA != null)
                            {
                                builder.addFile(backgroundMCMETA, "ia_overlay_1_21_2_plus/assets/"+key.getNamespace()+"/textures/gui/sprites/tooltip/"+key.getKey()+"_background.png.mcmeta", false);
                            }

                            File frameMCMETA = ItemRegistry.findResourceFile(ItemRegistry.getTexturePath(null, key + "_frame") + ".mcmeta");
                            if (frameMCMETA != null)
                            {
                                builder.addFile(frameMCMETA, "ia_overlay_1_21_2_plus/assets/"+key.getNamespace()+"/textures/gui/sprites/tooltip/"+key.getKey()+"_frame.png.mcmeta", false);
                            }
                        }
                        else
                        {
                            PluginLogger.error("Failed to find tooltip background texture for " + key + ". WTF? This is probably a bug.");
                        }
                    });
                }

                // pack.mcmeta is added after all six built-in overlay entries were appended above.
                builder.addJson(packMcmeta, "pack.mcmeta");

                this.itemModelsByNamespace.forEach((namespace, namespaceItemModels) ->
                {
                    namespaceItemModels.forEach((itemModelId, itemModelJson) ->
                    {
                        // For outer key "x" and model id "diamond_sword" the path is
                        // x/assets/minecraft/items/diamond_sword.json.
                        String path = namespace + "/assets/minecraft/items/" + itemModelId + ".json";
                        builder.writeJson(itemModelJson, path);
                    });
                });

                // Called after every generated entry above is registered and before the custom
                // sounds. The sounds are then added with addFileReplacing under the path of the
                // source .ogg.
                builder.collectPackFiles();

                // CUSTOM SOUNDS
                if (!SoundLoader.getSoundsByNamespace().isEmpty())
                {
                    for (Map.Entry<String, List<JukeboxSongConfig>> songsByNamespaceEntry : SoundLoader.getSoundsByNamespace().entrySet())
                    {
                        String namespace = songsByNamespaceEntry.getKey();
                        List<JukeboxSongConfig> songs = songsByNamespaceEntry.getValue();
                        PluginLogger.devLog("🔊 Generating sounds: " + namespace);

                        JSONObject namespacedSoundsJson = new JSONObject();
                        for (JukeboxSongConfig mus : songs)
                        {
                            JSONObject musicJson = new JSONObject();
                            JSONArray sounds = new JSONArray();
                            musicJson.put("sounds", sounds);
                            if (mus.getReplace() != null)
                            {
                                musicJson.put("replace", mus.getReplace());
                            }
                            if (mus.getSubtitle() != null)
                            {
                                musicJson.put("subtitle", mus.getSubtitle());
                            }

                            for (SongEffect song : mus.getSounds())
                            {
                                // The sound entry is always added to the event, whether or not the
                                // file gets converted below.
                                sounds.add(createSoundEntry(song, namespace));

                                if (FFmpeg.getInstance().isAvailable())
                                {
                                    File soundOgg = song.getFile();
                                    ValuePair bitrateMono = new ValuePair(song.getBitrateQuality(), song.getMono());
                                    // Conversion only happens when FFmpeg is available and the
                                    // song sets a bitrate quality or mono. Otherwise the song is
                                    // listed in sounds.json with no file handling here.
                                    if (bitrateMono.hasAny())
                                    {
                                        // For namespace myns and song battle, the donor path is
                                        // assets/myns/sounds/battle.ogg and the converted copy is
                                        // <tmpOggFolder>/battle.ogg.
                                        String donorSoundPath = "assets/" + namespace + "/sounds/" + song.getName() + ".ogg";
                                        File targetSound = new File(tmpOggFolder, song.getName() + ".ogg");

                                        ConfigSection cacheEntry = SoundLoader.getCacheEntry(tmpOggConfig, soundOgg);
                                        long lastModified = cacheEntry.getLongOr("last_modified", 0L);
                                        // Converts again when the source is newer than the cached
                                        // last_modified, when no duration is cached, or when the
                                        // cached bitrate level or mono flag differs. Example:
                                        // cached bitrate_quality 3 with config now 5 forces a new
                                        // conversion.
                                        if (lastModified < soundOgg.lastModified() || !cacheEntry.hasPath("duration") || !Objects.equals(cacheEntry.nullableInt("bitrate_quality", null), bitrateMono.level) || !Objects.equals(cacheEntry.getBooleanOrNull("mono", null), bitrateMono.enabled))
                                        {
                                            try
                                            {
                                                // Convert sound file to OGG
                                                float duration = (float) FFmpeg.getInstance().getDuration(soundOgg);
                                                // convertToOgg returns the file to use, which
                                                // replaces targetSound for both the cache entry and
                                                // the zip entry.
                                                targetSound = FFmpeg.getInstance().convertToOgg(soundOgg, targetSound, bitrateMono);
                                                cacheEntry.setValue("duration", duration);
                                                cacheEntry.setValue("last_modified", soundOgg.lastModified());
                                                cacheEntry.setValue("path_source", soundOgg.getAbsolutePath());
                                                // The destination field records the converted file.
                                                cacheEntry.setValue("path_destination", targetSound.getAbsolutePath());
                                                cacheEntry.setValue("bitrate_quality", bitrateMono.level);
                                                cacheEntry.setValue("mono", bitrateMono.enabled);

                                                // Add the generated sound to the pack
                                                builder.addFileReplacing(targetSound, donorSoundPath, false, true);
                                                PluginLogger.devLog("Processed sound: " + song.getName() + ". Namespace '" + namespace + "'.");
                                            }
                                            catch (IOException | InterruptedException e)
                                            {
                                                // Every cache write comes after the conversion, so a
                                                // failure leaves the cache entry as it was. Nothing
                                                // is added for this song by this branch.
                                                PluginLogger.warn("Failed to process sound " + song.getName() + ".ogg. " + e.getMessage());
                                            }
                                        }
                                        else
                                        {
                                            // Add the cached sound, to the pack
                                            builder.addFileReplacing(targetSound, donorSoundPath, false, true);
                                            PluginLogger.devLog("Processed sound: " + song.getName() + ". Namespace '" + namespace + "' (cached).");
                                        }
                                    }
                                }

                            }

                            // Runs once per event, so an event with an empty sounds list is
                            // registered too.
                            namespacedSoundsJson.put(mus.getEventName(), musicJson);
                        }

                        PluginLogger.devLog("Saved sounds: " + namespacedSoundsJson.toJSONString());
                        // One sounds.json per namespace, holding every event of that namespace. An
                        // event name that appears twice keeps the later definition.
                        builder.writeJson(namespacedSoundsJson, "assets/" + namespace + "/sounds.json");
                    }
                }

                // onProgress gets 1.0 only after writeZip returns. An exception skips it and goes
                // to the catch that logs the failure.
                boolean hash = builder.writeZip(onProgress);
                if (hash)
                {
                    getPackHash(); // get the hash
                }

                if (onProgress != null)
                {
                    onProgress.run(1D);
                }
            }
            catch (Exception e)
            {
                PluginLogger.error("Failed to generate the resourcepack. ", e);
            }
            finally
            {
                // Runs on success and on failure, so per-build state is always emptied and the ogg
                // cache is cleaned and saved before onFinish.
                clearState();
                SoundLoader.cleanupCache(tmpOggConfig);
                tmpOggConfig.save();
            }

            // onFinish runs after the try block, so it is called even when the build failed. The
            // flags change only after it returns.
            if (onFinish != null)
            {
                onFinish.run();
            }
            generated = true;
            generating = false;
        });
    }

    @NotNull
    private static JSONObject createSoundEntry(SongEffect song, String namespace)
    {
        // Only non-null optional fields are written. Example: namespace myns, song battle, volume
        // 0.5 gives {"name":"myns:battle","volume":0.5}.
        JSONObject effectJson = new JSONObject();
        effectJson.put("name", namespace + ":" + song.getName());
        if (song.getVolume() != null)
        {
            effectJson.put("volume", song.getVolume());
        }
        if (song.getPitch() != null)
        {
            effectJson.put("pitch", song.getPitch());
        }
        if (song.getWeight() != null)
        {
            effectJson.put("weight", song.getWeight());
        }
        if (song.getStream() != null)
        {
            effectJson.put("stream", song.getStream());
        }
        if (song.getAttenuationDistance() != null)
        {
            effectJson.put("attenuation_distance", song.getAttenuationDistance());
        }
        if (song.getPreload() != null)
        {
            effectJson.put("preload", song.getPreload());
        }
        return effectJson;
    }

    private void addLeatherLayers(ResourcePackBuilder builder)
    {
        // Without overwriteLeatherLayers nothing is added. With it, the bundled leather textures
        // go both to the legacy armor paths and to the 1.21.2+ overlay equipment paths.
        if (!ItemsAdderSettings.overwriteLeatherLayers)
        {
            return;
        }

        builder.addText("internal/textures/leather_layer_1.png", "assets/minecraft/textures/models/armor/leather_layer_1.png");
        builder.addText("internal/textures/leather_layer_2.png", "assets/minecraft/textures/models/armor/leather_layer_2.png");
        builder.addText("internal/textures/leather_layer_1_overlay.png", "assets/minecraft/textures/models/armor/leather_layer_1_overlay.png");
        builder.addText("internal/textures/leather_layer_2_overlay.png", "assets/minecraft/textures/models/armor/leather_layer_2_overlay.png");

        builder.addTextEntry("internal/textures/leather_layer_1.png", "ia_overlay_1_21_2_plus/assets/minecraft/textures/entity/equipment/humanoid/leather.png", true);
        builder.addTextEntry("internal/textures/leather_layer_2.png", "ia_overlay_1_21_2_plus/assets/minecraft/textures/entity/equipment/humanoid_leggings/leather.png", true);
        builder.addTextEntry("internal/textures/leather_layer_1_overlay.png", "ia_overlay_1_21_2_plus/assets/minecraft/textures/entity/equipment/humanoid/leather_overlay.png", true);
        builder.addTextEntry("internal/textures/leather_layer_2_overlay.png", "ia_overlay_1_21_2_plus/assets/minecraft/textures/entity/equipment/humanoid_leggings/leather_overlay.png", true);
    }

    public static String toHex(byte[] bytes)
    {
        // Lowercase base16 with two characters per byte. For example, bytes 0x0f, 0xa0 give
        // "0fa0".
        return BaseEncoding.base16().lowerCase().encode(bytes);
    }

    public void addItems(List<ItemModel> items)
    {
        for (ItemModel item : items)
        {
            // Items in the minecraft namespace are skipped after the error, so they contribute no
            // models or textures.
            if (item.getNamespace().equals("minecraft"))
            {
                PluginLogger.error("Please don't use 'minecraft' as namespace. Item '" + item.getNamespacedID() + "'. File: " + (item.customItem != null ? item.customItem.getFileName() : "unknown"));
                continue;
            }

            if(item.hasCustomModel())
            {
                // buildModels returns model path to JSON. Each entry is parsed by ModelReader, and
                // a null result is skipped without a message.
                Map<String, JSONObject> modelsMap = new ItemModelBuilder(item).buildModels();
                for (Map.Entry<String, JSONObject> entry : modelsMap.entrySet())
                {
                    AssetGroup models = new ModelReader(entry.getKey()).parseModel(entry.getValue());
                    if(models != null)
                    {
                        this.models.put(models.name, models.data);
                        // Texture references are gathered for buildAtlases and for the equipment
                        // copy in generate. That makes this call order-dependent: it must come
                        // before buildItemModels.
                        usedTextures.addAll(models.references);
                    }
                }
            }
            else
            {
                // Items without a custom model load their model through ItemModelLoader. The
                // result is stored the same way, keyed by AssetGroup.name.
                AssetGroup models = new ItemModelLoader(item).loadModel();
                if(models != null)
                {
                    this.models.put(models.name, models.data);
                    usedTextures.addAll(models.references);
                }
            }
        }
    }

    public void setExtraJson(HashMap<String, CustomItem> additionalJson)
    {
        // Replaces the whole map. Only the values of the argument are used, and generate writes
        // the result by the keys BlockstateBuilder chose.
        extraJson = new BlockstateBuilder(additionalJson.values()).buildBlockstates();
    }

    public void setFont(HashMap glyphs)
    {
        // Only the values of the raw map are used. The resulting object must exist before
        // buildItemModels, which adds custom providers to it.
        fontJson = new FontProvidersBuilder(glyphs.values()).toJson();
    }

    void buildAtlases()
    {
        // A new map is built on each call. blocks.json is seeded with an empty sources array,
        // which later pack files of that name extend and the vanilla source step fills.
        atlases = new HashMap<>();
        JSONObject blocksJson = new JSONObject();
        JSONArray sources = new JSONArray();
        blocksJson.put("sources", sources);
        atlases.put("blocks.json", blocksJson);

        for (File atlasesFolderPacks : (List<File>) ItemRegistry.getInstance().packFolders)
        {
            File atlasesFolder = new File(atlasesFolderPacks, "minecraft/atlases/");
            if (!atlasesFolder.exists())
            {
                continue;
            }

            // Only .json files under each pack's minecraft/atlases folder are read, as returned by
            // PathUtils.listFiles.
            ArrayList<File> atlasesFiles = PathUtils.listFiles(atlasesFolder, (FileFilter) (file) -> file.getName().endsWith(".json"));
            for (File atlasFile : atlasesFiles)
            {
                try
                {
                    JSONObject atlasJson = FastJsonUtils.readJsonFile(atlasFile);
                    if (atlasJson.containsKey("sources") && atlasJson.get("sources") instanceof JSONArray)
                    {
                        // The first file of a given name becomes the base object. Later files of
                        // the same name only append their sources, so any other keys in them are
                        // dropped.
                        if (!atlases.containsKey(atlasFile.getName()))
                        {
                            atlases.put(atlasFile.getName(), atlasJson);
                        }
                        else
                        {
                            atlases.get(atlasFile.getName()).getJSONArray("sources").addAll(atlasJson.getJSONArray("sources"));
                        }
                    }
                    else
                    {
                        // The exception is caught by the Throwable handler below, which logs the
                        // file path. Processing continues with the next file.
                        throw new RuntimeException("Atlas file has invalid 'sources' attribute.");
                    }
                }
                catch (JSONException e)
                {
                    PluginLogger.error("Malformed JSON file. File: " + PathUtils.displayPath(atlasFile.getAbsolutePath()));
                    PluginLogger.error(e.getMessage());
                }
                catch (Throwable t)
                {
                    PluginLogger.error("Error opening a custom atlas file. Make sure it's valid or delete it. File: " + PathUtils.displayPath(atlasFile.getAbsolutePath()), t);
                }
            }
        }

        // Fix/force missing vanilla textures
        if (ItemsAdderSettings.fixMissingVanillaTextures)
        {
            // Loads every model file so its texture references join usedTextures before the
            // vanilla sources are built.
            for (File file : (List<File>) ItemRegistry.getModelFiles())
            {
                AssetGroup models = new JsonModelFile(file).loadModel();
                if(models != null)
                {
                    usedTextures.addAll(models.references);
                }
            }

            for (AssetRef assetRef : (Iterable<AssetRef>) usedTextures)
            {
                // References outside /textures/item/ and /textures/block/ each get a single source
                // in blocks.json. Example: {"type":"single","resource":<reference>}.
                if (!assetRef.path.contains("/textures/item/") && !assetRef.path.contains("/textures/block/"))
                {
                    JSONObject singleVanillaSource = new JSONObject();
                    singleVanillaSource.put("type", "single");
                    singleVanillaSource.put("resource", assetRef.reference);
                    sources.add(singleVanillaSource);
                }
            }
        }
    }

    public void addVanillaOverrides(HashMap<Material, List> vanillaOverridableMaterialsModels)
    {
        for (Map.Entry<Material, List> entry : vanillaOverridableMaterialsModels.entrySet())
        {
            Material mat = entry.getKey();
            List ICustomModelData = entry.getValue();
            // One VanillaModelOverrides per material. Its base model is stored under the default
            // file name, replacing any previous entry with that name.
            VanillaModelOverrides overrides = new VanillaModelOverrides(mat, ICustomModelData);
            itemModels.put(overrides.getDefaultFileName(), overrides.getBaseModel());
        }
    }

    public void prepareArmors()
    {
        // Both generators run before generate, which reads hasStreams, the layer streams and
        // generatedFiles from armorTextures.
        if (ItemsAdderSettings.customArmorShadersEnabled)
        {
            armorTextures.generateVanillaArmors();
        }
        if (ItemsAdderSettings.optifineCitArmors)
        {
            armorTextures.generateOptifineArmors();
        }
    }

    /**
     * Empties every per-build collection and resets pack.mcmeta so the next build starts clean; it
     * runs in generate()'s finally block, so a failed build leaves no state behind either. Note
     * that soundsJson and graphics are not listed here.
     */
    private void clearState()
    {
        itemModels.clear();
        itemModelsByNamespace.clear();
        models.clear();
        graphicsModels.clear();
        extraJson.clear();
        langs.clear();
        atlases.clear();
        extraFiles.clear();
        usedTextures.clear();
        fontJson = null;
        // packMcmeta is replaced rather than emptied, so mergePackMeta must run again before the
        // next generate for pack, description and merged overlays to reappear.
        packMcmeta = new JSONObject();
        armorTextures.resetState();
    }

    public static boolean hasServerResourcePack()
    {
        String filePath = "server.properties";
        try
        {
            // The relative name is resolved against the process working directory.
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            Properties properties = new Properties();
            properties.load(reader);
            reader.close();
            String resourcePackURL = properties.getProperty("resource-pack");
            // Returns true only for a value that is neither missing, empty nor a single space.
            // Example: "resource-pack=" gives false. Any read failure is logged and also gives
            // false.
            return resourcePackURL != null && !resourcePackURL.isEmpty() && !resourcePackURL.equals(" ");
        }
        catch (Exception e)
        {
            PluginLogger.error("Failed to read server.properties (you can probably ignore this): " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public void mergePackMeta()
    {
        if (!packMcmeta.containsKey("pack"))
        {
            packMcmeta.put("pack", new JSONObject());
        }
        JSONObject pack = packMcmeta.getJSONObject("pack");

        // description takes the first non-null value found, following the order of
        // resourcePackRoots. maxPackFormat keeps the highest pack_format seen.
        @Nullable Object description = null;
        int maxPackFormat = 0;

        for (File sourceFolder : (List<File>) ItemRegistry.getInstance().resourcePackRoots)
        {
            File packMcmetaFile = new File(sourceFolder, "pack.mcmeta");
            if (packMcmetaFile.exists())
            {
                try
                {
                    JSONObject packMcmeta = FastJsonUtils.readJsonFile(packMcmetaFile);
                    if (packMcmeta.containsKey("pack"))
                    {
                        if (packMcmeta.getJSONObject("pack").containsKey("description"))
                        {
                            if (description == null)
                            {
                                @Nullable Object descObj = packMcmeta.getJSONObject("pack").get("description");
                                if (descObj != null)
                                {
                                    description = descObj;
                                }
                            }
                        }

                        if (packMcmeta.getJSONObject("pack").containsKey("pack_format"))
                        {
                            int packFormat = packMcmeta.getJSONObject("pack").getIntValue("pack_format");
                            if (packFormat > maxPackFormat)
                            {
                                // Example: roots with pack_format 34 and 46 leave 46. The value is
                                // later compared against the server's own version number.
                                maxPackFormat = packFormat;
                            }
                        }

                        if (packMcmeta.getJSONObject("pack").containsKey("supported_formats"))
                        {
                            switch (packMcmeta.getJSONObject("pack").get("supported_formats"))
                            {
                                case JSONArray supported_formats ->
                                {
                                    // For an array, only the upper value is ever raised. Example:
                                    // stored [32,34] and incoming [30,46] become [32,46]. A value
                                    // whose type differs from the stored one is ignored.
                                    if (supported_formats.size() == 2)
                                    {
                                        if (!pack.containsKey("supported_formats"))
                                        {
                                            pack.put("supported_formats", supported_formats);
                                        }
                                        else
                                        {
                                            if (pack.get("supported_formats") instanceof JSONArray supported_formats2)
                                            {
                                                if (supported_formats.getInteger(1) > supported_formats2.getInteger(1))
                                                {
                                                    supported_formats2.set(1, supported_formats.getInteger(1));
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        PluginLogger.error("Invalid 'supported_formats' array size in pack.mcmeta file. File: " + PathUtils.displayPath(packMcmetaFile.getAbsolutePath()));
                                    }
                                }

                                case JSONObject supported_formats ->
                                {
                                    // Object form works the same way: the first valid object is
                                    // stored, and only max_inclusive grows. For example, stored
                                    // max 40 and incoming 46 give 46.
                                    if (supported_formats.containsKey("min_inclusive") && supported_formats.containsKey("max_inclusive"))
                                    {
                                        if (!pack.containsKey("supported_formats"))
                                        {
                                            pack.put("supported_formats", supported_formats);
                                        }
                                        else
                                        {
                                            if (pack.get("supported_formats") instanceof JSONObject supported_formats2)
                                            {
                                                if (supported_formats.getIntValue("max_inclusive") > supported_formats2.getIntValue("max_inclusive"))
                                                {
                                                    supported_formats2.put("max_inclusive", supported_formats.getIntValue("max_inclusive"));
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        PluginLogger.error("Invalid 'supported_formats' object in pack.mcmeta file. File: " + PathUtils.displayPath(packMcmetaFile.getAbsolutePath()));
                                    }
                                }

                                case Integer supported_formats ->
                                {
                                    // A plain number keeps the highest value seen, and only when
                                    // the stored value is also a number.
                                    if (!pack.containsKey("supported_formats"))
                                    {
                                        pack.put("supported_formats", supported_formats);
                                    }
                                    else if (pack.get("supported_formats") instanceof Integer)
                                    {
                                        int supported_formats2 = pack.getIntValue("supported_formats");
                                        if (supported_formats > supported_formats2)
                                        {
                                            pack.put("supported_formats", supported_formats);
                                        }
                                    }
                                }

                                case null, default ->
                                {
                                    PluginLogger.error("Invalid 'supported_formats' type in pack.mcmeta file. File: " + PathUtils.displayPath(packMcmetaFile.getAbsolutePath()));
                                }
                            }
                        }
                    }

                    if(packMcmeta.containsKey("overlays"))
                    {
                        JSONObject overlays = packMcmeta.getJSONObject("overlays");
                        if(overlays.containsKey("entries"))
                        {
                            if (!this.packMcmeta.containsKey("overlays"))
                            {
                                this.packMcmeta.put("overlays", new JSONObject());
                            }
                            JSONObject mergedOverlays = this.packMcmeta.getJSONObject("overlays");
                            JSONArray entries = overlays.getJSONArray("entries");

                            if (!mergedOverlays.containsKey("entries"))
                            {
                                mergedOverlays.put("entries", new JSONArray());
                            }

                            // Overlay entries from every source pack are appended after the ones
                            // already present. A directory that is already listed is skipped,
                            // and later entries in the same file are still merged.
                            JSONArray mergedEntries = mergedOverlays.getJSONArray("entries");
                            // Duplicate entries are skipped
                            entryLoop:
                            for (Object obj : entries)
                            {
                                JSONObject entry = (JSONObject) obj;
                                for (Object obj2 : mergedEntries)
                                {
                                    if(entry.getString("directory").equals(((JSONObject) obj2).getString("directory")))
                                    {
                                        PluginLogger.warn("Duplicate overlay entry '" + entry.getString("directory") + "' in pack.mcmeta file. File: " + PathUtils.displayPath(packMcmetaFile.getAbsolutePath()));
                                        continue entryLoop;
                                    }
                                }

                                // Entries are appended in source order after those already
                                // present. generate's built-in entries come later and are not
                                // compared against these.
                                mergedEntries.add(obj);
                            }
                        }
                    }

                    for (String key : packMcmeta.keySet())
                    {
                        // Every other top-level key is copied unchanged. A later root overwrites
                        // the same key from an earlier one.
                        if (!key.equals("pack") && !key.equals("overlays"))
                        {
                            this.packMcmeta.put(key, packMcmeta.get(key));
                        }
                    }
                }
                catch (JSONException e)
                {
                    PluginLogger.error("Malformed JSON in pack.mcmeta file. File: " + PathUtils.displayPath(packMcmetaFile.getAbsolutePath()));
                    PluginLogger.error(e.getMessage());
                }
                catch (Throwable t)
                {
                    PluginLogger.error("Error opening pack.mcmeta file. File: " + PathUtils.displayPath(packMcmetaFile.getAbsolutePath()), t);
                }
            }
        }

        // Set the highest pack_format found
        pack.put("pack_format", Math.max(maxPackFormat, ReflectionUtil.getVersionNumber()));

        // Patch the description
        pack.put("description", Objects.requireNonNullElse(description, "ItemsAdder generated resourcepack"));
    }

    public void compressPackPngs()
    {
        for (File atlasesFolderPacks : (List<File>) ItemRegistry.getInstance().packFolders)
        {
            // Each pack folder is processed on its own, so the summary log is printed once per
            // folder that had changed files.
            compressDirectory(atlasesFolderPacks);
        }
    }

    public static void compressDirectory(File folder)
    {
        stripPngMetadata(folder);
    }

    public static void stripPngMetadata(final File dir)
    {
        Stopwatch timer = new Stopwatch();
        int removalCount = 0;
        long sizeBefore = 0L;
        long sizeAfter = 0L;

        // A missing folder logs an error and skips the summary, because removalCount stays 0.
        if (dir.exists())
        {
            boolean pngCompressorInitialized = false;
            ImageWriter pngCompressor = null;
            ImageWriteParam pngCompressorParam = null;

            ArrayList<File> files = new ArrayList<>(FileUtils.listFiles(dir, new String[] { "png" }, true));

            for (int i = 0, filesSize = files.size(); i < filesSize; i++)
            {
                File imageFile = files.get(i);

                try
                {
                    // Files already marked by markCompressed are skipped and do not count in
                    // sizeBefore or sizeAfter.
                    if (isCompressed(imageFile))
                    {
                        continue;
                    }

                    long fileSize = imageFile.length();
                    sizeBefore += fileSize;

                    BufferedImage img;
                    try (InputStream fileIn = Files.newInputStream(imageFile.toPath());
                         ImageInputStream iis = ImageIO.createImageInputStream(fileIn))
                    {
                        // The image is decoded with the first registered PNG reader. It is
                        // re-encoded with null metadata, so ancillary data from the source file is
                        // not carried into the new bytes.
                        ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
                        reader.setInput(iis, true, false);
                        img = reader.read(0);
                        reader.dispose();
                    }

                    ExposedByteStream btOutputStream = new ExposedByteStream();
                    try (MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(btOutputStream))
                    {
                        // The writer is picked once, from the type of the first decoded image, and
                        // reused for every later file with its default write parameters. It is
                        // disposed once after the loop.
                        if (!pngCompressorInitialized)
                        {
                            ImageTypeSpecifier imageTypeSpecifier = ImageTypeSpecifier.createFromRenderedImage(img);
                            Iterator<ImageWriter> iter = ImageIO.getImageWriters(imageTypeSpecifier, "png");
                            pngCompressor = iter.next();

                            pngCompressorParam = pngCompressor.getDefaultWriteParam();
                            pngCompressorInitialized = true;
                        }

                        pngCompressor.setOutput(ios);
                        pngCompressor.write(null, new IIOImage(img, null, null), pngCompressorParam);

                        long sizeAfterMetaRemoved = btOutputStream.size();
                        // The file is overwritten only when the re-encoded bytes are smaller.
                        // Example: 12,000 bytes becoming 9,500 is written back, while 4,000
                        // becoming 4,200 keeps the original file.
                        if (sizeAfterMetaRemoved < fileSize)
                        {
                            // Write the modified PNG file without metadata
                            byte[] compressedImageData = btOutputStream.getBuffer();
                            try (OutputStream imageOut = new FileOutputStream(imageFile))
                            {
                                imageOut.write(compressedImageData, 0, btOutputStream.size());
                                removalCount++;
                            }
                        }

                        sizeAfter += sizeAfterMetaRemoved;

                        // Marked whether or not it was rewritten, so a later call skips this file.
                        markCompressed(imageFile);
                    }
                }
                catch (Throwable e)
                {
                    // The folder prefix is removed from the path so the log shows the location
                    // relative to dir.
                    PluginLogger.error("Error stripping metadata of file '" + imageFile.getAbsolutePath().replace(dir.getAbsolutePath(), "") + "': " + e.getMessage());
                }
            }

            if (pngCompressor != null)
            {
                pngCompressor.dispose();
            }
        }
        else
        {
            PluginLogger.error("Error stripping metadata. Respack folder not found!");
        }

        if (removalCount > 0)
        {
            PluginLogger.log(ChatColor.GREEN + "Compressed " + removalCount + " PNGs in " + timer.getElapsedTotal() + "ms. " + PathUtils.formatSize(sizeBefore) + "->" + PathUtils.formatSize(sizeAfter));
        }
    }

    private static void markCompressed(File file)
    {
        // The attribute name is shared with isCompressed, and both go through
        // FileTimestampAttributes.
        FileTimestampAttributes.storeTimestampAttribute(file, "ia_compression_handled");
    }

    private static boolean isCompressed(File file)
    {
        return FileTimestampAttributes.verifyTimestampAttribute(file, "ia_compression_handled");
    }

    public static void removeGroups(JSONObject json)
    {
        // Removing a key that is absent does nothing.
        json.remove("groups");
    }

    public static void fixParticle(JSONObject json)
    {
        // Only parentless models that have textures are considered. A model with a parent is left
        // alone.
        if (json.containsKey("parent") || !json.containsKey("textures"))
        {
            return;
        }
        if (json.get("textures") instanceof JSONObject)
        {
            JSONObject textures = json.getJSONObject("textures");
            // The first key is taken in the object's key order and prefixed with #. Example:
            // textures {"layer0":"myns:item/x"} with no particle gains "particle":"#layer0". An
            // empty textures object gets minecraft:missingno.
            String firstTextureId = textures.keySet().stream().findFirst().map((s) -> "#" + s).orElse("minecraft:missingno");
            @Nullable String particleTexture = textures.getString("particle");
            if (particleTexture == null || particleTexture.isEmpty())
            {
                textures.put("particle", firstTextureId);
            }
        }
    }

    public void buildItemModels()
    {
        // A new list is created on each call, and the font steps below fill it.
        extraFiles = new ArrayList<>();

        // This local map shadows the field of the same name. It is keyed by item name and later
        // replaces the contents of itemModels.
        HashMap<String, JSONObject> models = new HashMap<>();
        List<File> respacks = ItemRegistry.getInstance().packFolders;
        for (File sourceFolders : respacks)
        {
            // listFiles returns null when the folder is missing or not a directory, and such a
            // pack folder is skipped.
            if (sourceFolders.listFiles(File::isDirectory) == null)
            {
                continue;
            }

            File modelsFolder = new File(sourceFolders, "minecraft/models");
            if (!modelsFolder.exists())
            {
                continue;
            }

            File itemsFolder = new File(modelsFolder, "item");
            if (!itemsFolder.exists())
            {
                continue;
            }

            // Only plain files directly in minecraft/models/item are read. Subfolders are ignored.
            File[] itemFiles = itemsFolder.listFiles(File::isFile);
            if (itemFiles == null)
            {
                continue;
            }

            for (File itemFile : itemFiles)
            {
                try
                {
                    JSONObject json = FastJsonUtils.readJsonFile(itemFile);
                    String itemFileName = itemFile.getName(); // item.json
                    String itemName = FilenameUtils.removeExtension(itemFileName); // item

                    if (json.containsKey("overrides"))
                    {
                        // The first file of a name is stored whole. A later file with overrides
                        // merges into it, while a later file without overrides replaces the stored
                        // model.
                        if (models.containsKey(itemName))
                        {
                            JSONObject existingModel = models.get(itemName);
                            JSONArray newOverrides = json.getJSONArray("overrides");
                            if (existingModel.containsKey("overrides"))
                            {
                                JSONArray existingOverrides = existingModel.getJSONArray("overrides");

                                // Get a list of existing CustomModelData values
                                JSONArray existingCustomModelDataValues = (JSONArray) FastJsonUtils.parseJsonPath(existingModel).read("$.overrides[?(@.predicate)].predicate[?(@.custom_model_data)].custom_model_data");

                                for (Object newOverrideObj : newOverrides)
                                {
                                    JSONObject newOverride = (JSONObject) newOverrideObj;
                                    // An override without a custom_model_data predicate gets a
                                    // null value and is skipped.
                                    JSONArray newCustomModelData = (JSONArray) FastJsonUtils.parseJsonPath(newOverride).read("$.predicate[?(@.custom_model_data)]");
                                    Object newCustomModelDataValue = (newCustomModelData == null || newCustomModelData.isEmpty()) ? null : newCustomModelData.getJSONObject(0).get("custom_model_data");

                                    // Check for dupes
                                    if (newCustomModelDataValue != null)
                                    {
                                        // Example: the existing model already uses 1001, so an
                                        // incoming override with 1001 is warned about and dropped.
                                        // The existing values list is read once before this loop.
                                        if (existingCustomModelDataValues.contains(newCustomModelDataValue))
                                        {
                                            PluginLogger.warn("Duplicate CustomModelData " + newCustomModelDataValue + " for item '" + itemName + "'. File: " + PathUtils.displayPath(itemFile));
                                            continue;
                                        }

                                        // dupes check for IA-managed custom items
                                        Material mat = ItemAdapterHolder.matchMaterial(itemName);
                                        if (mat != null)
                                        {
                                            CustomItem iaItem = ItemRegistry.getInstance().getItemByCustomModelData(mat, ((Integer) newCustomModelDataValue));
                                            if (iaItem == null)
                                            {
                                                existingOverrides.add(newOverrideObj);
                                                continue;
                                            }
                                            PluginLogger.warn("Skipped CustomModelData '" + newCustomModelDataValue + "' for item override '" + itemFileName + "'. Already used by ItemsAdder custom item '"+iaItem.namespacedId+"'. Item file: " + iaItem.getFileName());
                                            continue;
                                        }
                                        PluginLogger.warn("Cannot find Bukkit material for model file: " + PathUtils.displayPath(itemFile));
                                    }
                                }
                            }
                            else
                            {
                                // An existing model without overrides takes the incoming array
                                // as-is and keeps its other keys.
                                existingModel.put("overrides", newOverrides);
                            }
                        }
                        else
                        {
                            models.put(itemName, json);
                        }
                    }
                    else
                    {
                        models.put(itemName, json);
                    }
                }
                catch (IOException e)
                {
                    PluginLogger.error("Failed to process item file: " + PathUtils.displayPath(itemFile), e);
                }
                catch (Throwable t)
                {
                    PluginLogger.error("Malformed JSON " + PathUtils.displayPath(itemFile));
                    PluginLogger.error(t.getMessage());
                }
            }
        }

        for (Map.Entry<String, JSONObject> entry : itemModels.entrySet())
        {
            try
            {
                String itemName = entry.getKey();
                JSONObject iaModel = entry.getValue();
                JSONObject otherModel = models.get(itemName);

                if (otherModel != null)
                {
                    if (!otherModel.containsKey("overrides"))
                    {
                        otherModel.put("overrides", new JSONArray());
                    }
                    // Overrides from itemModels are appended after those found in the pack
                    // folders. Without a pack model, the itemModels entry is used directly.
                    otherModel.getJSONArray("overrides").addAll(iaModel.getJSONArray("overrides"));
                }
                else
                {
                    otherModel = iaModel;
                    models.put(itemName, otherModel);
                }

                VanillaModelOverrides.sortOverrides(otherModel);

                JSONArray overrides = otherModel.getJSONArray("overrides");
                try
                {
                    // If the last override after sorting does not point at item/<name>, one more
                    // override is added with the last value plus one. Example: last 10005 for
                    // diamond_sword adds 10006 with model item/diamond_sword.
                    String otherDefaultModelPath = overrides.getJSONObject(overrides.size() - 1).getString("model");
                    if (!otherDefaultModelPath.equals("item/" + entry.getKey()))
                    {
                        JSONObject fallbackModelOverride = new JSONObject();

                        // find last cmd value
                        int lastCmdFound = overrides.getJSONObject(overrides.size() - 1)
                                .getJSONObject("predicate")
                                .getInteger("custom_model_data");

                        // add fallback model predicate
                        fallbackModelOverride.put("predicate", new JSONObject());
                        fallbackModelOverride.getJSONObject("predicate").put("custom_model_data", lastCmdFound + 1);

                        // add fallback model path
                        fallbackModelOverride.put("model", "item/" + entry.getKey());

                        // add fallback model to overrides
                        overrides.add(fallbackModelOverride);
                    }
                }
                catch (Exception ignore)
                {} // Ignored: no usable last override to build the fallback from
            }
            catch (Throwable t)
            {
                PluginLogger.error("Failed to process item file: " + entry.getKey(), t);
            }
        }

        // The merged models replace itemModels. The local map is then cleared.
        itemModels.clear();
        itemModels.putAll(models);
        models.clear();

        // fontJson is dereferenced without a check, so setFont must run before this method.
        if (!fontJson.containsKey("providers"))
        {
            fontJson.put("providers", new JSONArray());
        }

        for (File packFolder : respacks)
        {
            File fontJsonFile = new File(packFolder, "minecraft/font/default.json");
            if (!fontJsonFile.exists())
            {
                continue;
            }

            JSONObject customFontJson;
            try
            {
                customFontJson = FastJsonUtils.readJsonFile(fontJsonFile);
            }
            catch (JSONException e)
            {
                PluginLogger.error("Malformed JSON file. File: " + PathUtils.displayPath(fontJsonFile.getAbsolutePath()));
                PluginLogger.error(e.getMessage());
                continue;
            }
            catch (Throwable t)
            {
                PluginLogger.error("Error opening a custom font file. Make sure it's valid or delete it. File: " + PathUtils.displayPath(fontJsonFile.getAbsolutePath()), t);
                continue;
            }

            if (customFontJson != null && customFontJson.containsKey("providers"))
            {
                // Built once per font file, from the providers already in fontJson when this file
                // starts.
                JSONArray existingChars = collectChars(fontJson);
                JSONArray existingProviders = fontJson.getJSONArray("providers");
                JSONArray customProviders = customFontJson.getJSONArray("providers");

                for (Object customProviderObj : customProviders)
                {
                    try
                    {
                        JSONObject customProvider = (JSONObject) customProviderObj;
                        // Providers that are not bitmaps are appended unchanged, without any file
                        // or char checks.
                        if (!customProvider.containsKey("type") || !customProvider.getString("type").equals("bitmap"))
                        {
                            // Not a bitmap provider, leaving untouched
                            existingProviders.add(customProviderObj);
                            continue;
                        }

                        if (!customProvider.containsKey("file"))
                        {
                            PluginLogger.warn("Missing 'file' property for provider. File: " + PathUtils.displayPath(fontJsonFile));
                            PluginLogger.warn(FastJsonUtils.toJsonStringFormatted(customProvider, true, true).replace("\\\"", "\""));
                            continue;
                        }

                        if (!customProvider.containsKey("chars"))
                        {
                            PluginLogger.warn("Missing 'chars' property for provider '" + customProvider.getString("file") + "'. File: " + PathUtils.displayPath(fontJsonFile));
                            continue;
                        }

                        boolean ok = true;
                        JSONArray chars = customProvider.getJSONArray("chars");
                        for (Object aChar : chars)
                        {
                            if (String.valueOf(aChar).codePoints().filter(cp -> cp != 0).anyMatch(cp -> existingChars.contains(new String(Character.toChars(cp)))))
                            {
                                warnFontProvider("Duplicate char ", aChar, customProvider, fontJsonFile);

                                // The owner lookup is done only for a primitive value, which is
                                // then cast to String and used as the character.
                                if (FastJsonUtils.isPrimitiveValue(aChar))
                                {
                                    FontImage fontImage = ItemRegistry.getInstance().packGenerator.getByCharacter(((String) aChar));
                                    if (fontImage != null)
                                    {
                                        PluginLogger.warn("It's already used by an ItemsAdder font_image '" + fontImage.getNamespacedID() + "'.");
                                    }
                                }

                                ok = false;
                            }
                        }

                        if (!ok)
                        {
                            continue;
                        }

                        if (customProvider.containsKey("ascent") && customProvider.containsKey("height"))
                        {
                            int ascent = customProvider.getInteger("ascent");
                            int height = customProvider.getInteger("height");
                            // A higher ascent only produces a warning. The provider is still
                            // processed.
                            if (ascent > height)
                            {
                                warnFontProvider("Ascent " + ascent + " higher than height " + height + " ", chars, customProvider, fontJsonFile);
                            }
                        }

                        String file = customProvider.getString("file");
                        // A minecraft: texture found in the downloaded vanilla assets is kept
                        // without adding any file.
                        if (file.startsWith("minecraft:") && vanillaTextureExists(file))
                        {
                            // Texture is vanilla and exists in the jar
                            existingProviders.add(customProviderObj);
                            continue;
                        }

                        String textureInsideMinecraftAssetsFolder;
                        if (file.contains(":"))
                        {
                            // Example: "myns:font/icon.png" gives
                            // assets/myns/textures/font/icon.png, and "font/icon.png" gives
                            // assets/minecraft/textures/font/icon.png. toAssetPath then leaves
                            // both unchanged.
                            textureInsideMinecraftAssetsFolder = "assets/" + file.replace(":", "/textures/");
                        }
                        else
                        {
                            textureInsideMinecraftAssetsFolder = "assets/minecraft/textures/" + file;
                        }

                        File fontImageFile = ItemRegistry.findResourceFile(toAssetPath(textureInsideMinecraftAssetsFolder, "png"));
                        if (fontImageFile != null && fontImageFile.exists())
                        {
                            existingProviders.add(customProviderObj);
                            // The provider is accepted and its PNG joins extraFiles.
                            extraFiles.add(fontImageFile);
                            continue;
                        }

                        if (file.startsWith("minecraft:"))
                        {
                            PluginLogger.warn("Failed to add font glypth entry. Vanilla resource '" + textureInsideMinecraftAssetsFolder + "' doesn't exists. File: " + PathUtils.displayPath(fontJsonFile));
                            continue;
                        }

                        // A provider whose PNG was not found is warned about and not added to
                        // fontJson.
                        warnFontProvider("png not found for ", chars, customProvider, fontJsonFile);
                    }
                    catch (Throwable t)
                    {
                        PluginLogger.error("Error reading JSON file: " + PathUtils.displayPath(fontJsonFile), t);
                    }
                }
            }
        }

        for (Map.Entry<String, FontImage> entry : ItemRegistry.getInstance().packGenerator.fontImagesById.entrySet())
        {
            FontImage fontImage = entry.getValue();
            File file = fontImage.getFile();
            if (file != null)
            {
                // Every font image with a file is appended, after the custom font PNGs.
                extraFiles.add(file);
            }
        }

        // buildAtlases reads usedTextures, so addItems and addItemGraphics must already have run
        // for their textures to receive atlas sources.
        buildAtlases();
        soundsJson = SoundsLoader.loadSounds();
    }

    public boolean vanillaTextureExists(String resource)
    {
        // Returns false with a warning until the vanilla assets in settings are complete.
        if (!ItemRegistry.getInstance().settings.isComplete())
        {
            PluginLogger.warn("Cannot check if the vanilla texture exists by location '" + resource + "' because the vanilla assets are not downloaded yet. Retry later.");
            return false;
        }

        String textureName;
        if (resource.startsWith("minecraft:"))
        {
            // Example: "minecraft:item/diamond" becomes item/diamond and then item/diamond.png,
            // which is then passed to settings.hasTexture.
            textureName = resource.replace("minecraft:", "");
        }
        else
        {
            textureName = FilenameUtils.removeExtension(resource).replace("assets/minecraft/", "");
        }

        if (!textureName.endsWith(".png"))
        {
            textureName += ".png";
        }
        return ItemRegistry.getInstance().settings.hasTexture(textureName);
    }

    private void warnFontProvider(String t, Object o, JSONObject customProvider, File jsonFile)
    {
        String additional = "'. File: " + PathUtils.displayPath(jsonFile);
        String file = customProvider.getString("file");
        if (o instanceof JSONArray chars)
        {
            // A single-element chars array prints its lone character. Larger arrays and any other
            // values print their whole text, both raw and escaped through FontImage.escapeForJs.
            if (chars.size() == 1)
            {
                String aChar = chars.getString(0);
                PluginLogger.warn(t + aChar + " (" + FontImage.escapeForJs(aChar) + ") '" + file + additional);
            }
            else
            {
                PluginLogger.warn(t + o + " (" + FontImage.escapeForJs(o.toString()) + ") '" + file + additional);
            }
        }
        else
        {
            PluginLogger.warn(t + o + " (" + FontImage.escapeForJs(o.toString()) + ") '" + file + additional);
        }
    }

    JSONArray collectChars(JSONObject mainFont)
    {
        // Flattens the chars arrays of every provider into one list of single code points,
        // skipping NUL padding, so membership checks compare single characters.
        JSONArray jsonArray = (JSONArray) FastJsonUtils.parseJsonPath(mainFont).read("$.providers[?(@.chars)].chars");
        JSONArray finalList = new JSONArray();
        for (Object o : jsonArray)
        {
            for (Object row : (Collection) o)
            {
                String.valueOf(row).codePoints().filter(cp -> cp != 0).forEach(cp -> finalList.add(new String(Character.toChars(cp))));
            }
        }

        return finalList;
    }

    private static String stripShaderSections(String f)
    {
        // These regexes run with (?s), so a tagged block is removed even when its start and end
        // markers are on different lines.
        if (!ItemsAdderSettings.hideScoreboardNumbersOldClients)
        {
            // Each disabled setting removes its own tagged block. The blocks of enabled settings
            // stay, together with their marker lines.
            f = f.replaceAll("(?s)//<SCOREBOARD_HIDE_BACKGROUND>.*?//</SCOREBOARD_HIDE_BACKGROUND>", "");
        }
        if (!ItemsAdderSettings.textEffectsEnabled)
        {
            f = f.replaceAll("(?s)//<TEXT_EFFECTS>.*?//</TEXT_EFFECTS>", "");
        }
        if (!ItemsAdderSettings.legacyColorsCompatibility)
        {
            f = f.replaceAll("(?s)//<LEGACY_TEXT_EFFECTS>.*?//</LEGACY_TEXT_EFFECTS>", "");
        }

        if (ItemsAdderSettings.compressShaderFiles)
        {
            // ShaderPreprocessor runs after the removals, so it only processes the blocks that
            // were kept.
            f = new ShaderPreprocessor(f).process();
        }

        return f;
    }

    private String replaceAtlasPlaceholders(String f)
    {
        BlockRotation dimensions = armorTextures.calculateAtlasSize();
        if (dimensions == null)
        {
            PluginLogger.error("For some reason the atlas image dimensions are null. This should never happen. Using default values.");
            // The fallback makes %TEX_WIDTH% 64 and %TEX_HEIGHT% 32.
            dimensions = new BlockRotation(64, 32, 0);
        }

        // Example: halfHeight 32 and an atlas of 128 by 64 replace %TEX_RES% with 32, %TEX_WIDTH%
        // with 128 and %TEX_HEIGHT% with 64.
        return f.replace("%TEX_RES%", String.valueOf(armorTextures.halfHeight))
                .replace("%TEX_WIDTH%", String.valueOf(dimensions.x))
                .replace("%TEX_HEIGHT%", String.valueOf(dimensions.y));
    }

    public static String toAssetPath(String namespacedID, String folderPath)
    {
        String st = "";
        if (!namespacedID.startsWith("assets/"))
        {
            st = "assets/";
        }

        // Example: "myns:item/sword" with "png" gives assets/myns/item/sword.png. A path that
        // already ends with "png" gets no extra suffix.
        String path = st + namespacedID.replace(":", "/");
        if (!path.endsWith(folderPath))
        {
            path += "." + folderPath;
        }

        return path;
    }

    public static String toTypedAssetPath(String namespacedID, PackAssetType resourceType, String extension)
    {
        String st = "";
        if (!namespacedID.startsWith("assets/"))
        {
            st = "assets/";
        }

        // The type's value is inserted between namespace and path. "myns:block/stone" with
        // extension "png" ends in myns/<value>/block/stone.png under assets/.
        String path = st + namespacedID.replace(":", "/" + resourceType.value + "/");
        if (!path.endsWith(extension))
        {
            path += "." + extension;
        }

        return path;
    }

    public static boolean isVanillaId(String id)
    {
        // "minecraft:stone" and "stone" count as vanilla, while "myns:stone" does not.
        return id.startsWith("minecraft:") || !id.contains(":");
    }

    public static String getPackNamespace(File file)
    {
        String path = PathUtils.displayPath(file);
        path = PathUtils.substringAfter(path, "contents/");
        path = PathUtils.substringAfter(path, "/contents/");
        // After PathUtils cuts the path after "contents/" and "/contents/",
        // StringUtils.substringBefore keeps the text before the first slash, or the whole string
        // if there is none.
        path = StringUtils.substringBefore(path, "/");
        return path;
    }

    public void addItemGraphics(CustomItem item)
    {
        if (item.graphics == null)
        {
            throw new RuntimeException(" wtf, you should call this only if the itemGraphics are set!");
        }

        // The compiled item's used textures join usedTextures for buildAtlases and the equipment
        // copy.
        CompiledItem compiledItem = new ItemGraphicsCompiler(item).build();
        usedTextures.addAll(compiledItem.getUsedTextures());

        compiledItem.getStatusModels().forEach((key, model) ->
        {
            // Vanilla models are not written. Other status models and the main model are stored by
            // texturePath, so a later item with the same path replaces the earlier one.
            if (model.isVanillaModel())
            {
                return;
            }

            this.models.put(model.texturePath, model.overrides);
        });

        if(compiledItem.getModel() != null)
        {
            if(!compiledItem.getModel().isVanillaModel())
            {
                this.models.put(compiledItem.getModel().texturePath, compiledItem.getModel().overrides);
            }
        }

        if(compiledItem.getExtraJson() != null)
        {
            // The extra JSON is stored at the graphics icon path. The item JSON goes to
            // graphicsModels at the overlay path, which generate writes with writeJson.
            this.models.put(item.graphics.getIconAssetPath(), compiledItem.getExtraJson());
        }

        graphicsModels.put(item.graphics.getOverlayAssetPath(), compiledItem.getItemJson());
    }
}
