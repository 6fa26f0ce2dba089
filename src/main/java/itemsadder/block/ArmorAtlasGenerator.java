/*
 * Builds the custom leather-armor textures for the resource pack in two independent passes.
 * generateVanillaArmors gathers one TextureLayers per distinct color from the item registry and
 * from an optional hand-made atlas. It records size limits, then renders one PNG atlas per armor
 * layer into streamLayer1 and streamLayer2. generateOptifineArmors instead writes per-item CIT
 * properties and images into generatedFiles under the optifine folder. Both passes share the
 * singleton's cached default and base layers and the size fields, so resetState (called at the
 * start of generateVanillaArmors) must run before reusing an instance whose sizes came from
 * earlier items.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.bukkit.ChatColor;
import org.jetbrains.annotations.Nullable;

public class ArmorAtlasGenerator {
    /**
     * Shared instance; getInstance(true) replaces it, dropping every cached layer, size and
     * generated file.
     */
    private static ArmorAtlasGenerator instance;

    /**
     * Fully transparent ARGB value, used to blank the second-row marker pixel of the base column.
     */
    private static final int transparentRgb = new Color(0, 0, 0, 0).getRGB();

    /**
     * Size of the custom columns only; renderAtlas adds the default and base widths on top, and
     * falls back to the base layer height when this stays 0.
     */
    TextureSize atlasSize = new TextureSize();
    /**
     * Largest width and height seen over every loaded layer; it is the target width all atlas
     * columns and cached default and base layers are scaled to.
     */
    TextureSize maxLayerSize = new TextureSize();

    /**
     * Set to layerHeight / 2 after layerHeight is known.
     */
    public int halfHeight;

    /**
     * PNG bytes of the rendered atlas for armor layer 1 and layer 2; both stay null until
     * generateVanillaArmors finishes without throwing.
     */
    public ByteArrayOutputStream streamLayer1;
    public ByteArrayOutputStream streamLayer2;

    /**
     * Index 0 holds layer 1 and index 1 holds layer 2, so callers pass layer 1 or 2 and the
     * getters subtract one.
     */
    public BufferedImage[] defaultLayers = new BufferedImage[2];
    /**
     * May be filled by a hand-made atlas tile with key 0 before getBaseLayer runs, in which case
     * getBaseLayer returns it unscaled.
     */
    public BufferedImage[] baseLayers = new BufferedImage[2];

    /**
     * Generated files (images and properties) by their path in the resource pack.
     */
    public HashMap<String, ByteArrayOutputStream> generatedFiles; // String path -> file data

    /**
     * Texture paths used by the custom armors.
     */
    public ArrayList<String> textureKeys;

    /**
     * Tallest value reported by TextureLayers.getLayerHeight; 0 means no custom layer set it and
     * the base layer height is used instead.
     */
    int layerHeight = 0;

    /**
     * Prefixes for generated files in the pack: CIT properties and images go under citPath,
     * animation properties and frames under animationPath.
     */
    private final String optifinePath;
    private final String citPath;
    private final String animationPath;

    private ArmorAtlasGenerator() {
        generatedFiles = new HashMap();
        textureKeys = new ArrayList();

        this.optifinePath = "assets/minecraft/optifine/";
        this.citPath = optifinePath + "cit/ia_generated_armors/";
        this.animationPath = optifinePath + "anim/ia_generated_armors/";

    }

    /**
     * Passing reset true builds a fresh generator even when one exists; otherwise the first call
     * creates it and later calls return the same object.
     */
    public static ArmorAtlasGenerator getInstance(boolean reset) {
        if (reset || instance == null) {
            instance = new ArmorAtlasGenerator();
        }
        return instance;
    }

    /**
     * Clearing the caches makes the next getDefaultLayer or getBaseLayer load and rescale the
     * textures against the current maxLayerSize.
     */
    public void clearLayers() {
        defaultLayers[0] = null;
        defaultLayers[1] = null;

        baseLayers[0] = null;
        baseLayers[1] = null;
    }

    /**
     * Clears cached layers and all size state, so sizes from a previous run cannot widen this one.
     */
    public void resetState() {
        clearLayers();
        resetStreams();
    }

    public void generateVanillaArmors() {
        if (ItemsAdderSettings.logArmorsLoading)
            PluginLogger.log(ChatColor.AQUA + "Generating custom vanilla armors");

        resetState();

        // Keyed by the packed color, so each distinct color produces exactly one atlas column set.
        HashMap<Integer, TextureLayers> layers = new HashMap<>();

        for (Map.Entry<String, CustomItem> entry : ItemRegistry.getInstance().itemsByKey.entrySet()) {
            ColoredItem coloredItem = ArmorPiece.colorPresetOf(entry.getValue());
            if (coloredItem == null) continue;
            int rgb = coloredItem.color.asRGB();

            // Items sharing a color are collapsed: only the first entry met contributes textures
            // and texture keys.
            if (layers.containsKey(rgb)) continue;

            // Null paths are skipped, so textureKeys holds only the layer and emissive paths that
            // are actually configured.
            addIfNotNull(coloredItem.layer1Path);
            addIfNotNull(coloredItem.layer2Path);
            addIfNotNull(coloredItem.emissive1Path);
            addIfNotNull(coloredItem.emissive2Path);

            TextureLayers textureLayers = new TextureLayers(coloredItem, rgb);
            // Sizes must be recorded before loadBaseLayers, because the base and default layers
            // are scaled to maxLayerSize.width when first loaded.
            updateMaxSize(textureLayers);
            layers.put(rgb, textureLayers);
        }

        // custom manually created atlas
        File generatedArmorFile1 = new File(ItemRegistry.vanillaResourcePackFolder,
                "assets/minecraft/textures/models/armor/leather_layer_1.png");
        File generatedArmorFile2 = new File(ItemRegistry.vanillaResourcePackFolder,
                "assets/minecraft/textures/models/armor/leather_layer_2.png");
        // The hand-made atlas is only read when both layer files exist in the pack folder; one
        // alone is ignored.
        if (generatedArmorFile1.exists() && generatedArmorFile2.exists()) {
            try {
                BufferedImage layer1Source = ImageIO.read(generatedArmorFile1);
                if (layer1Source == null)
                    throw new IOException("Not a readable image: " + generatedArmorFile1);
                // Redrawing into a TYPE_INT_ARGB copy gives the later getRGB reads and sub-images
                // a known pixel format whatever format ImageIO decoded.
                BufferedImage layer1Image = new BufferedImage(layer1Source.getWidth(), layer1Source.getHeight(), BufferedImage.TYPE_INT_ARGB);
                layer1Image.getGraphics().drawImage(layer1Source, 0, 0, null);
                BufferedImage layer2Source = ImageIO.read(generatedArmorFile2);
                if (layer2Source == null)
                    throw new IOException("Not a readable image: " + generatedArmorFile2);
                BufferedImage layer2Image = new BufferedImage(layer2Source.getWidth(), layer2Source.getHeight(), BufferedImage.TYPE_INT_ARGB);
                layer2Image.getGraphics().drawImage(layer2Source, 0, 0, null);

                int layer1Height = layer1Image.getHeight();
                // Integer division, so any height below 64 passes: 32 gives 1 and 48 gives 1,
                // while 64 gives 2 and is rejected.
                int height = layer1Height / 32;
                if (height > 1) {
                    PluginLogger.error("A custom armor atlas file was found. ItemsAdder doesn't support " +
                            "manually created armors atlas textures with height not equal to 32.");
                } else {
                    // Each tile is 64 pixels wide, so a 320-pixel-wide file yields 5 tiles; a
                    // trailing partial tile is not counted.
                    int textureCount = layer1Image.getWidth() / 64;

                    PluginLogger.warn("A custom armor atlas file was found, " +
                            "now loading " + textureCount + " textures from it.");
                    PluginLogger.warn("WARNING: ItemsAdder won't automatically generate " +
                            "Optifine CIT configurations for these armors.");

                    List<BufferedImage> layer1Textures = new LinkedList<>();
                    List<BufferedImage> layer2Textures = new LinkedList<>();
                    // Tiles are always cut as 64 by 32 from the top row, matching the 32-pixel
                    // height check above.
                    for (int w = 0; w < layer1Image.getWidth(); w += 64) {
                        layer1Textures.add(layer1Image.getSubimage(w, 0, 64, 32));
                    }
                    for (int w = 0; w < layer2Image.getWidth(); w += 64) {
                        layer2Textures.add(layer2Image.getSubimage(w, 0, 64, 32));
                    }

                    for (int i = 0; i < textureCount; i++) {
                        BufferedImage layer1Texture = layer1Textures.get(i);
                        BufferedImage layer2Texture = layer2Textures.get(i);
                        BufferedImage layer1TextureEmissive = null;
                        BufferedImage layer2TextureEmissive = null;
                        // The full ARGB value of the tile's first pixel becomes its color key,
                        // alpha included.
                        int rgb = layer1Texture.getRGB(0, 0);

                        // Only a tile with a following tile can have an emissive partner; the
                        // marker on each layer decides independently whether the next tile is that
                        // layer's emissive.
                        if (i + 1 < textureCount) { // maybe has emissive
                            if (hasLayerMarker(layer1Texture)) {
                                layer1TextureEmissive = layer1Textures.get(i + 1);
                            }
                            if (hasLayerMarker(layer2Texture)) {
                                layer2TextureEmissive = layer2Textures.get(i + 1);
                            }
                        }

                        // getRGB returns 0 only for a fully transparent black pixel, and such a
                        // tile supplies the base layers instead of a colored armor.
                        if (rgb != 0) { // armor layer
                            TextureLayers textureLayers = new TextureLayers(layer1Texture, layer2Texture,
                                    layer1TextureEmissive, layer2TextureEmissive, rgb);
                            updateMaxSize(textureLayers);
                            // put replaces any registry entry with the same key, so a hand-made
                            // tile wins over a configured item of that color.
                            layers.put(rgb, textureLayers);
                        } else { // base layers
                            baseLayers[0] = layer1Texture;
                            baseLayers[1] = layer2Texture;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (ItemsAdderSettings.logArmorsLoading)
            PluginLogger.log(ChatColor.AQUA + "Armor textures maxSize: " + maxLayerSize);

        // Without any custom layer the maximum is 0 by 0, which would give the scaled default and
        // base layers no width, so the default size is used instead.
        if (maxLayerSize.isZero()) {
            maxLayerSize = TextureSize.defaultSize();
        }

        // load base layers and scale them to width
        loadBaseLayers();

        // When no custom layer reported a height, the scaled base layer for armor layer 1 supplies
        // it; the base layers are already cached by the call above.
        if (layerHeight == 0) {
            layerHeight = Objects.requireNonNull(getBaseLayer(1, true)).getHeight();
        }
        // For example a layerHeight of 64 gives halfHeight 32.
        halfHeight = layerHeight / 2;

        // Accumulates the custom part of the atlas; for example with maxLayerSize width 64 and
        // three valid entries, one with a layer-1 emissive, the width becomes 4 × 64 = 256.
        for (Map.Entry<Integer, TextureLayers> entry : layers.entrySet()) {
            TextureLayers entryLayer = entry.getValue();
            if (entryLayer.isInvalid()) continue;
            BufferedImage croppedLayer1 = entryLayer.getScaledLayer(1, maxLayerSize);
            BufferedImage croppedLayer2 = entryLayer.getScaledLayer(2, maxLayerSize);

            // The height is the tallest scaled layer over both armor layers, so both atlases share
            // one height.
            if (atlasSize.height < croppedLayer1.getHeight()) atlasSize.height = croppedLayer1.getHeight();
            if (atlasSize.height < croppedLayer2.getHeight()) atlasSize.height = croppedLayer2.getHeight();

            atlasSize.width += maxLayerSize.width;
            // The extra column is reserved only when the layer-1 emissive exists, and it uses the
            // same column width as the color layer.
            if (entryLayer.emissiveLayers[0] != null) {
                atlasSize.width += maxLayerSize.width;
            }
        }

        // A failure in either atlas leaves one or both streams null, which hasStreams reports to
        // callers.
        try {
            streamLayer1 = toPngStream(1, layers);
            streamLayer2 = toPngStream(2, layers);
        } catch (Throwable e) {
            PluginLogger.error("Failed to generate armor atlas.");
            e.printStackTrace();
        }
    }

    /**
     * Renders and encodes one atlas; the null return only occurs if renderAtlas gives no image.
     */
    private ByteArrayOutputStream toPngStream(int layer, HashMap<Integer, TextureLayers> layers) throws IOException {
        BufferedImage atlas = renderAtlas(layers, layer);
        if (atlas != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ImageIO.write(atlas, "PNG", stream);
            if (ItemsAdderSettings.logArmorsLoading)
                PluginLogger.log(ChatColor.GREEN + "Generated atlas " + layer);
            return stream;
        }
        return null;
    }

    /**
     * Grows maxLayerSize per dimension independently, so a wide short layer and a narrow tall one
     * can together set a width and height that neither has alone.
     */
    private void updateMaxSize(TextureLayers textureLayers) {
        for (int i = 0; i < textureLayers.layers.length; i++) {
            BufferedImage layer = textureLayers.layers[i];
            if (layer != null) {
                if (layer.getWidth() > maxLayerSize.width)
                    maxLayerSize.width = layer.getWidth();
                if (layer.getHeight() > maxLayerSize.height)
                    maxLayerSize.height = layer.getHeight();
                // Layer index i maps to armor layer i + 1 for getLayerHeight.
                if (textureLayers.getLayerHeight(i + 1) > layerHeight)
                    layerHeight = textureLayers.getLayerHeight(i + 1);
            }
        }
    }

    /**
     * new Color(int) ignores the alpha byte, so only the red channel of pixel (2, 0) decides; any
     * nonzero red counts as a marker.
     */
    private boolean hasLayerMarker(BufferedImage layer) {
        int rgb = layer.getRGB(2, 0);
        Color color = new Color(rgb);
        return color.getRed() != 0;
    }

    /**
     * Only warms the cache; each call loads, scales to maxLayerSize.width and stores the base
     * layer unless one is already set.
     */
    private void loadBaseLayers() {
        getBaseLayer(1, true);
        getBaseLayer(2, true);
    }

    /**
     * Draws the default layer, the base layer and every custom layer (followed by its
     * emissive layer, if any) side by side. Data pixels are written into the first
     * row at the start of each column.
     */
    private BufferedImage renderAtlas(HashMap<Integer, TextureLayers> layers, int layer) {
        // Only logs; an atlas with no custom columns is still rendered with the default and base
        // columns.
        if ((atlasSize.width == 0 || atlasSize.height == 0)) {
            if (ItemsAdderSettings.logArmorsLoading)
                PluginLogger.log(ChatColor.YELLOW + "No custom armor. Size: 0x0, Generating base layers.");
        }

        // With no custom column the height would be 0, which BufferedImage rejects, so the base
        // layer height is used.
        if (atlasSize.height == 0) {
            atlasSize.height = Objects.requireNonNull(getBaseLayer(layer, true))
                    .getHeight();
        }

        BufferedImage defaultLayer = getDefaultLayer(layer);
        if (defaultLayer == null) throw new IllegalArgumentException("Default vanilla armor layer is null!");
        BufferedImage baseLayer = getBaseLayer(layer, true);
        if (baseLayer == null) throw new IllegalArgumentException("Default vanilla armor base layer is null!");

        // Total width is the custom part plus both fixed columns; for example 256 + 64 + 64 = 384.
        BufferedImage atlasTexture = new BufferedImage(
                atlasSize.width + defaultLayer.getWidth() + baseLayer.getWidth(), atlasSize.height, BufferedImage.TYPE_INT_ARGB);

        if (ItemsAdderSettings.logArmorsLoading)
            PluginLogger.log(ChatColor.AQUA + "Armors atlas size: " + atlasSize);
        Graphics2D drawer = atlasTexture.createGraphics();

        // dX is the x position where the next column starts and advances by each drawn image's
        // width.
        int dX = 0;
        drawer.drawImage(defaultLayer, dX, 0, null);

        // Marker pixel of the default layer column
        setPixel(atlasTexture, dX, 1, PathUtils.rgb(255, 255, 255));
        dX += defaultLayer.getWidth();

        drawer.drawImage(baseLayer, dX, 0, null);
        // Marker pixels of the base layer column
        setRowPixel(atlasTexture, dX, PathUtils.rgb(160, 101, 64));
        setPixel(atlasTexture, dX, 1, transparentRgb);

        // The third pixel of the base column's first row is also overwritten, after the second-row
        // marker is blanked.
        setRowPixel(atlasTexture, dX + 2, new Color(0, 1, 0).getRGB());
        dX += baseLayer.getWidth();

        // Columns follow the HashMap's iteration order over the color keys, not registry order.
        for (TextureLayers textureLayers : layers.values()) {
            BufferedImage layerTexture = textureLayers.getScaledLayer(layer, maxLayerSize);
            BufferedImage emissive = textureLayers.getScaledEmissive(layer, maxLayerSize);
            // An entry without a scaled layer for this armor layer gets no column; its emissive is
            // skipped too.
            if (layerTexture == null) {
                if (ItemsAdderSettings.logArmorsLoading) {
                    if (textureLayers.item == null) {
                        PluginLogger.log(ChatColor.YELLOW + "No layer texture, skip render for unknown item.");
                        continue;
                    }
                    PluginLogger.log(ChatColor.YELLOW + "No layer texture, skip render for item " + textureLayers.item.getNamespacedID());
                }
                continue;
            }

            // Color layer
            drawer.drawImage(layerTexture, dX, 0, null);

            // For configured items, the first three pixels of row 0 carry data, one value per
            // channel. x holds the color; x+1 holds scale, animationSpeed and the interpolation flag; x+2 holds
            // emissiveType (0 without emissive) and the useColor flag. Manual atlas tiles keep their own
            // pixels there.
            if (textureLayers.item != null) {
                // Item color
                setPixelArgb(atlasTexture, dX,
                        textureLayers.item.color.getRed(), textureLayers.item.color.getGreen(), textureLayers.item.color.getBlue());
                setPixelArgb(atlasTexture, dX + 1, textureLayers.getScale(layer), textureLayers.item.animationSpeed, textureLayers.item.animationInterpolation ? 1 : 0);
                setPixelArgb(atlasTexture, dX + 2, emissive != null ? textureLayers.item.emissiveType : 0, textureLayers.item.useColor ? 1 : 0, 0);
                if (ItemsAdderSettings.logArmorsLoading)
                    PluginLogger.log(ChatColor.GREEN + "Added custom layer texture for render: " + textureLayers.item.getNamespacedID());
            } else {
                if (ItemsAdderSettings.logArmorsLoading)
                    PluginLogger.log(ChatColor.GREEN + "Added custom layer texture from manually created atlas texture. RGB: " + textureLayers.variant);
            }

            // The cursor moves by the drawn image's own width, while atlasSize reserved
            // maxLayerSize.width per column.
            dX += layerTexture.getWidth();

            if (emissive != null) {
                // Emissive layer
                drawer.drawImage(emissive, dX, 0, null);

                dX += emissive.getWidth();
                if (ItemsAdderSettings.logArmorsLoading && textureLayers.item != null)
                    PluginLogger.log(ChatColor.GREEN + "Added custom emissive layer texture for render: " + textureLayers.item.getNamespacedID());
            }
        }
        drawer.dispose();

        // The check uses only the custom part of the width, not the full image width with the
        // fixed columns.
        if (atlasSize.width > 16384) {
            PluginLogger.warn(ChatColor.YELLOW + "##########################");
            PluginLogger.warn(ChatColor.YELLOW + "                          ");
            PluginLogger.warn(ChatColor.YELLOW + "         Warning         ");
            PluginLogger.warn(ChatColor.YELLOW + "                          ");
            PluginLogger.warn(ChatColor.YELLOW + "##########################");
            PluginLogger.warn(ChatColor.RED + "The generated armors texture is too big " + atlasSize + "!");
            PluginLogger.warn(ChatColor.RED + "Please use smaller armor textures.");
            PluginLogger.warn(ChatColor.RED + "Most graphics cards can't support very high sized textures.");
            PluginLogger.warn(ChatColor.RED + "If your armors are not animated and you are on 1.21.2+, consider using the new component method: http://docs.example/ia-armors-comp-big");
            PluginLogger.warn("                          ");
            PluginLogger.warn("                          ");
            PluginLogger.warn("                          ");
        }

        return atlasTexture;
    }

    /**
     * Keeps textureKeys free of null entries.
     */
    private void addIfNotNull(@Nullable String key) {
        if (key == null)
            return;

        textureKeys.add(key);
    }

    /**
     * Writes a packed color at one pixel, overwriting whatever was drawn there, alpha included.
     */
    private static void setPixel(BufferedImage texture, int x, int y, int color) {
        texture.setRGB(x, y, color);
    }

    private static void setRowPixel(BufferedImage texture, int x, int color) {
        setPixel(texture, x, 0, color);
    }

    /**
     * Packs three channel values with PathUtils.rgb and writes them into the first row at x.
     */
    private static void setPixelArgb(BufferedImage texture, int x, int r, int g, int b) {
        setRowPixel(texture, x, PathUtils.rgb(r, g, b));
    }

    /**
     * Finds an unused color key near rgb: it first counts upward, for example with 5 and 6 taken
     * and rgb 5 it returns 7. On reaching 16777215 it restarts from rgb and counts downward
     * instead. It returns null when counting down reaches 0, and never returns 16777215 itself.
     */
    @Nullable
    public static Integer findFreeRgb(int rgb, HashMap layerTextures) {
        boolean negate = false;
        int candidate = rgb;
        while (layerTextures.containsKey(candidate)) {
            if (!negate) {
                if (++candidate >= 16777215) {
                    candidate = rgb;
                    negate = true;
                }
            } else {
                // 0 is never returned, because the loop stops as soon as the decrement reaches it.
                if (--candidate <= 0)
                    return null;
            }
        }
        return candidate;
    }

    /**
     * Also resets every size field, so the next generation starts from 0 by 0 instead of keeping
     * earlier maxima.
     */
    private void resetStreams() {
        streamLayer1 = null;
        streamLayer2 = null;
        atlasSize = new TextureSize();
        maxLayerSize = new TextureSize();
        halfHeight = 0;
        layerHeight = 0;
    }

    /**
     * True only when both atlases were generated in the last run and clear has not dropped them
     * since.
     */
    public boolean hasStreams() {
        return streamLayer1 != null && streamLayer2 != null;
    }

    /**
     * Loads once per layer and caches; the texture is scaled to the maxLayerSize current at first
     * load, so resetState must precede a run with different sizes.
     */
    @Nullable
    public BufferedImage getDefaultLayer(int layer) {
        try {
            // loadTexture rethrows IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            if (defaultLayers[layer - 1] == null) {
                // The setting chooses the full internal leather texture or the plain base variant
                // as the default column.
                if (ItemsAdderSettings.overwriteLeatherLayers) {
                    defaultLayers[layer - 1] = loadTexture("internal/textures/leather_layer_" + layer + ".png",
                            maxLayerSize);
                } else {
                    defaultLayers[layer - 1] = loadTexture("internal/textures/leather_layer_" + layer + "_base.png",
                            maxLayerSize);
                }
            }
            return defaultLayers[layer - 1];
        } catch (IOException e) {
            PluginLogger.error("Failed to load default armor layer texture: " + e.getMessage());
        }
        return null;
    }

    /**
     * Prefers the pack's own leather texture for this layer and falls back to the internal base
     * texture. The scale flag applies only to the pack texture; the fallback is always scaled to
     * maxLayerSize. The first call's result is cached, so later calls ignore their own scale
     * argument.
     */
    @Nullable
    public BufferedImage getBaseLayer(int layer, boolean scale) {
        try {
            // loadTexture rethrows IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            if (baseLayers[layer - 1] == null) {
                BufferedImage bufferedImage = TextureLayers.loadArmorImageChecked(
                        "assets/minecraft/textures/models/armor/leather_layer_" + layer + ".png", null, false);
                try {
                    if (bufferedImage == null) {
                        baseLayers[layer - 1] = loadTexture(
                                "internal/textures/leather_layer_" + layer + "_base.png",
                                maxLayerSize);
                    } else {
                        if (scale) {
                            baseLayers[layer - 1] = TextureLayers.scaleToWidth(bufferedImage, maxLayerSize.width);
                        } else {
                            baseLayers[layer - 1] = bufferedImage;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from the scaling step also falls back to the
                    // internal texture instead of leaving the slot empty.
                    baseLayers[layer - 1] = loadTexture(
                            "internal/textures/leather_layer_" + layer + "_base.png",
                            maxLayerSize);
                }
            }
            return baseLayers[layer - 1];
        } catch (IOException e) {
            PluginLogger.error("Failed to load brown armor base layer texture: " + e.getMessage());
        }
        return null;
    }

    /**
     * Loads an internal texture at its native size, without scaling.
     */
    @Nullable
    private static BufferedImage loadDefaultTexture(String path) {
        return loadTexture(path, null);
    }

    /**
     * Reads an image bundled with the plugin and, when toWidth is given, scales it to that width.
     * A missing resource returns null. Any failure, including the checked IOException from
     * ImageIO, is rethrown unchecked through sneakyRethrow, which is why callers need the throw
     * site inside their own try block to catch it.
     */
    @Nullable
    public static BufferedImage loadTexture(String path, @Nullable TextureSize toWidth) {
        try (InputStream inputStream = Main.getInstance().getResource(path)) {
            if (inputStream == null) return null;

            BufferedImage image = ImageIO.read(inputStream);

            if (toWidth != null) {
                image = TextureLayers.scaleToWidth(image, toWidth.width);
            }
            return image;
        } catch (Throwable t) {
            throw sneakyRethrow(t);
        }
    }

    /**
     * Encodes the image as PNG and stores it in generatedFiles; an existing entry at the same path
     * is replaced.
     */
    private void storeImage(BufferedImage image, String path) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ImageIO.write(image, "PNG", stream);
        generatedFiles.put(path, stream);
    }

    /**
     * Writes the two shared leather CIT files first, then one properties file plus images per
     * colored armor piece, and counts only items whose images were stored.
     */
    public void generateOptifineArmors() {
        if (ItemsAdderSettings.logArmorsLoading)
            PluginLogger.log(ChatColor.AQUA + "Generating custom Optifine armors");

        // A failure in either shared CIT file is logged and does not stop the per-item pass.
        try {
            generateBaseLeatherCit();
            generateCustomBaseCit();
        } catch (Exception e) {
            PluginLogger.error("[Optifine] Failed to generate vanilla leather armor textures.");
            e.printStackTrace();
        }

        int generateCount = 0;
        for (Map.Entry<String, CustomItem> entry : ItemRegistry.getInstance().itemsByKey.entrySet()) {
            // Only armor pieces with a color preset and valid layers get files; every other
            // registry entry is skipped.
            if (!(entry.getValue() instanceof ArmorPiece))
                continue;
            ArmorPiece armorItem = (ArmorPiece) entry.getValue();
            ColoredItem colorPreset = armorItem.getColorPreset();
            if (colorPreset == null)
                continue;
            TextureLayers layers = new TextureLayers(colorPreset, colorPreset.color.asRGB());

            if (layers.isInvalid())
                continue;

            StringBuilder sb = new StringBuilder();
            // The CIT matches on the item's display color, so distinct colors keep distinct items
            // apart.
            sb.append("nbt.display.color=" + armorItem.getColor()).append("\n");
            sb.append("type=armor").append("\n");
            sb.append("items=").append(armorItem.getType().toString().toLowerCase()).append("\n");

            // Image names come only from the color, so two items with the same color write to the
            // same image paths and the later one replaces the earlier.
            String fileName1 = PathUtils.toHex(colorPreset.color.asRGB(), false) + "_1.png";
            String fileName2 = PathUtils.toHex(colorPreset.color.asRGB(), false) + "_2.png";

            // When the color is not applied, the overlay textures are replaced too, so the tint
            // layer shows the same image.
            if (!colorPreset.useColor) {
                sb.append("texture.leather_layer_1_overlay=").append(fileName1).append("\n");
                sb.append("texture.leather_layer_2_overlay=").append(fileName2).append("\n");
            }

            sb.append("texture.leather_layer_1=").append(fileName1).append("\n");
            sb.append("texture.leather_layer_2=").append(fileName2).append("\n");
            // Weight 9999 ranks item rules above the custom base rule at 9997.
            sb.append("weight=9999").append("\n");

            // Images are written only after the properties file is stored; a failed properties
            // write leaves the item without images.
            boolean putCustomModel = putCitFile(sb.toString(),
                    citPath + armorItem.namespace + "_" + armorItem.id + ".properties", armorItem);

            if (putCustomModel) {
                try {
                    storeImage(layers.getCroppedLayerFor(1, false), citPath + fileName1);
                    storeImage(layers.getCroppedLayerFor(2, false), citPath + fileName2);

                    if (layers.hasEmissive(1))
                        storeImage(layers.getCroppedEmissiveFor(1, false),
                                citPath + fileName1.replace(".png", "_e.png"));
                    if (layers.hasEmissive(2))
                        storeImage(layers.getCroppedEmissiveFor(2, false),
                                citPath + fileName2.replace(".png", "_e.png"));

                    generateCount++;
                } catch (IOException e) {
                    PluginLogger.error("Failed to save Optifine custom armor images: " + armorItem.getNamespacedID());
                    e.printStackTrace();
                }
            }

            // Both emissive calls return at once when the layer has no emissive image.
            writeAnimationCit(layers, false, fileName1, 1, armorItem, colorPreset);
            writeAnimationCit(layers, true, fileName1, 1, armorItem, colorPreset);

            writeAnimationCit(layers, false, fileName2, 2, armorItem, colorPreset);
            writeAnimationCit(layers, true, fileName2, 2, armorItem, colorPreset);
        }

        if (ItemsAdderSettings.logArmorsLoading)
            PluginLogger.log(ChatColor.GREEN + "Generated " + generateCount + " custom Optifine armors");
    }

    /**
     * Maps every leather piece to the internal plain base textures, with no weight and no NBT
     * condition.
     */
    private void generateBaseLeatherCit() {
        TextureLayers leatherLayers = new TextureLayers(
                loadDefaultTexture("internal/textures/leather_layer_1_base.png"),
                loadDefaultTexture("internal/textures/leather_layer_2_base.png")
        );

        StringBuilder sb = new StringBuilder();
        sb.append("type=armor").append("\n");
        sb.append("items=");
        sb.append("leather_helmet leather_chestplate leather_leggings leather_boots")
                .append("\n");

        String fileName1 = "base_1.png";
        String fileName2 = "base_2.png";
        sb.append("texture.leather_layer_1=").append(fileName1).append("\n");
        sb.append("texture.leather_layer_2=").append(fileName2).append("\n");

        writeDefaultCit(leatherLayers, sb, "base_leather", fileName1, fileName2);
    }

    /**
     * Same as the plain base rule but with the internal full leather textures, restricted by the
     * NBT pattern to items that carry an itemsadder namespace tag.
     */
    private void generateCustomBaseCit() {
        TextureLayers leatherLayers = new TextureLayers(
                loadDefaultTexture("internal/textures/leather_layer_1.png"),
                loadDefaultTexture("internal/textures/leather_layer_2.png")
        );

        StringBuilder sb = new StringBuilder();
        sb.append("type=armor").append("\n");
        sb.append("items=");
        sb.append("leather_helmet leather_chestplate leather_leggings leather_boots").append("\n");

        String fileName1 = "custom_base_1.png";
        String fileName2 = "custom_base_2.png";
        sb.append("texture.leather_layer_1=").append(fileName1).append("\n");
        sb.append("texture.leather_layer_2=").append(fileName2).append("\n");

        sb.append("nbt.itemsadder.namespace=pattern:*").append("\n");
        sb.append("weight=9997").append("\n");

        writeDefaultCit(leatherLayers, sb, "custom_base_leather", fileName1, fileName2);
    }

    /**
     * Stores the properties under citName and, only if that succeeds, the cropped layer images
     * under the given names.
     */
    private void writeDefaultCit(TextureLayers leatherLayers, StringBuilder sb, String citName, String fileName1, String fileName2) {
        boolean putDefaultBaseModel =
                putCitFile(sb.toString(), citPath + citName + ".properties", null);

        if (putDefaultBaseModel) {
            try {
                storeImage(
                        leatherLayers.getCroppedLayerFor(1, false),
                        citPath + fileName1);
                storeImage(
                        leatherLayers.getCroppedLayerFor(2, false),
                        citPath + fileName2);
            } catch (IOException e) {
                PluginLogger.error("Failed to save Optifine default vanilla armor images");
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the text as UTF-8 bytes at path and returns whether it was stored. The catch exists
     * because OutputStream.write(byte[]) declares IOException; on failure it logs the item, or the
     * path when the item is null.
     */
    private boolean putCitFile(String content, String path, @Nullable CustomItem item) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            byte[] contentArray = content.getBytes(StandardCharsets.UTF_8);
            stream.write(contentArray);
            generatedFiles.put(path, stream);
            return true;
        } catch (IOException e) {
            if (item != null) {
                PluginLogger.error("Failed to write Optifine CIT for armor " + item.getNamespacedID() + ". File: " + item.getFilePath());
            } else {
                PluginLogger.error("Failed to write Optifine CIT for armor. Destination: " + path);
            }
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Writes one animation properties file and its full source image for one armor layer, or for
     * that layer's emissive when emissive is true. The frame area covers the whole layer from x 0,
     * y 0 with height from getLayerHeightFor and width from getLayerWidth. Frames are copied from
     * the image beside the properties file onto the CIT image of the same name.
     */
    private void writeAnimationCit(TextureLayers layers, boolean emissive, String fileName, int layer, CustomItem armorItem, ColoredItem colorPreset) {
        if (emissive && !layers.hasEmissive(layer)) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // animationSpeed sets the animation duration. For example, animationSpeed 50 gives scale 2 and
        // duration 12, and animationSpeed 25 gives 24. With animationSpeed 0 the float division yields
        // Infinity, which the cast turns into Integer.MAX_VALUE.
        final float scale = colorPreset.animationSpeed / 25F;
        int duration = (int) (24F / scale);

        sb.append("duration=").append(duration).append("\n");
        if (colorPreset.animationInterpolation) {
            sb.append("interpolate=").append("true").append("\n");
        }

        // Height and width describe one frame, taken uncropped, while the full layer image is
        // stored below.
        int height = layers.getLayerHeightFor(layer, false);
        int width = layers.getLayerWidth(layer);

        sb.append("h=").append(height).append("\n");
        sb.append("w=").append(width).append("\n");
        sb.append("x=").append(0).append("\n");
        sb.append("y=").append(0).append("\n");

        // Emissive variants reuse the layer file name with an _e suffix, matching the names
        // storeImage used for the CIT images.
        if (emissive)
            fileName = fileName.replace(".png", "_e.png");

        sb.append("from=").append("./").append(fileName).append("\n");
        sb.append("to=").append("minecraft:optifine/cit/ia_generated_armors/").append(fileName).append("\n");

        // For example namespace ns, id helm, layer 2 and emissive give
        // ns_helm_2_e_animation.properties.
        String citName = armorItem.namespace + "_" + armorItem.id + "_" + layer + (emissive ? "_e" : "") + "_animation.properties";

        boolean putAnimationProperties = putCitFile(sb.toString(),
                animationPath + citName, armorItem);

        if (putAnimationProperties) {
            ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
            try {
                // Writes the full, uncropped image so every animation frame is available.
                BufferedImage image = emissive ? layers.getEmissiveImage(layer) : layers.getLayerImage(layer);
                ImageIO.write(image,
                        "PNG",
                        imgStream);
                generatedFiles.put(animationPath + fileName, imgStream);
            } catch (IOException e) {
                PluginLogger.error("Failed to save Optifine custom armor images: " + armorItem.getNamespacedID());
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops generated files and atlas streams but keeps cached layers and sizes; use resetState or
     * getInstance(true) to clear those.
     */
    public void clear() {
        generatedFiles.clear();
        streamLayer1 = null;
        streamLayer2 = null;
    }

    /**
     * Returns atlas dimensions - width and height - of streamLayer1.
     *
     * @return The atlas dimensions or null if streamLayer1 is null or can't be read.
     */
    @Nullable
    public BlockRotation calculateAtlasSize() {
        if (streamLayer1 != null) {
            // Decodes the stored PNG bytes again to read the atlas width and height.
            try (InputStream inputStream = new ByteArrayInputStream(streamLayer1.toByteArray())) {
                BufferedImage image = ImageIO.read(inputStream);
                int width = image.getWidth();
                int height = image.getHeight();
                // Width and height fill the first two arguments and the third is always 0.
                return new BlockRotation(width, height, 0);
            } catch (IOException e) {
                PluginLogger.error("Failed to calculate atlas image dimensions: " + e.getMessage());
                return null;
            }
        } else {
            PluginLogger.warn("streamLayer1 is null. Cannot calculate atlas image dimensions.");
            return null;
        }
    }

    /**
     * The unchecked cast is erased at runtime, so any throwable, checked ones included, leaves the
     * method unchanged; the RuntimeException return type lets callers write throw sneakyRethrow(t)
     * to satisfy flow analysis.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
