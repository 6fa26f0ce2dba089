package itemsadder.block;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.bukkit.ChatColor;
import org.jetbrains.annotations.Nullable;

/**
 * Holds two armor layer images and two emissive images for an item, addressed by 1-based layer
 * numbers, so layer 1 is index 0. Images come either straight from the caller or from a
 * ColoredItem's four resource paths. A layer whose image and emissive image differ in size has
 * both cleared. The size helpers read each layer as a vertical strip of frames, where a frame is
 * UNIT_WIDTH by UNIT_HEIGHT (64x32) times a whole-number scale.
 */
class TextureLayers {
    public static final int UNIT_HEIGHT = 32;
    public static final int UNIT_WIDTH = 64;
    @Nullable
    public ColoredItem item;
    /**
     * Both arrays are created with two slots, one per layer.
     */
    public BufferedImage[] layers = new BufferedImage[2];
    public BufferedImage[] emissiveLayers = new BufferedImage[2];
    public int variant;

    /**
     * The second image goes into layer 2, not emissiveLayers, so hasEmissive is false for both
     * layers and no size check runs.
     */
    public TextureLayers(BufferedImage normal, BufferedImage emissive) {
        this.layers[0] = normal;
        this.layers[1] = emissive;
    }

    public TextureLayers(@Nullable ColoredItem item, int variant) {
        this.item = item;
        this.variant = variant;
        // A null item leaves every image null, so isInvalid returns true.
        if (item == null) {
            this.item = null;
            return;
        }
        this.layers[0] = loadArmorImage(item.layer1Path, item);
        this.layers[1] = loadArmorImage(item.layer2Path, item);
        this.emissiveLayers[0] = loadArmorImage(item.emissive1Path, item);
        this.emissiveLayers[1] = loadArmorImage(item.emissive2Path, item);
        // For example, a 64x32 layer_1 with a 128x64 emissive_1 clears both, which makes isInvalid
        // true; a missing emissive image never counts as a mismatch.
        if (hasSizeMismatch(this.layers[0], this.emissiveLayers[0])) {
            PluginLogger.error(ChatColor.RED + "Error: layer_1 and emissive_1 texture have different size for item " + item.getNamespacedID() + ". File: " + item.owner.getFilePath());
            this.layers[0] = null;
            this.emissiveLayers[0] = null;
        }
        if (hasSizeMismatch(this.layers[1], this.emissiveLayers[1])) {
            PluginLogger.error(ChatColor.RED + "Error: layer_2 and emissive_2 texture have different size for item " + item.getNamespacedID() + ". File: " + item.owner.getFilePath());
            this.layers[1] = null;
            this.emissiveLayers[1] = null;
        }
    }

    public TextureLayers(BufferedImage layer1, BufferedImage layer2, BufferedImage emissiveLayer1, BufferedImage emissiveLayer2, int variant) {
        this.variant = variant;
        this.layers[0] = layer1;
        this.layers[1] = layer2;
        this.emissiveLayers[0] = emissiveLayer1;
        this.emissiveLayers[1] = emissiveLayer2;
        // These are the same checks as the ColoredItem constructor, without item details in the
        // log.
        if (hasSizeMismatch(this.layers[0], this.emissiveLayers[0])) {
            PluginLogger.error(ChatColor.RED + "Error: layer_1 and emissive_1 texture have different size!");
            this.layers[0] = null;
            this.emissiveLayers[0] = null;
        }
        if (hasSizeMismatch(this.layers[1], this.emissiveLayers[1])) {
            PluginLogger.error(ChatColor.RED + "Error: layer_2 and emissive_2 texture have different size!");
            this.layers[1] = null;
            this.emissiveLayers[1] = null;
        }
    }

    public boolean isInvalid() {
        if (this.layers == null) {
            return true;
        }
        // Emissive images are optional; only the two base layers decide validity.
        return this.layers[0] == null || this.layers[1] == null;
    }

    public boolean hasEmissive(int layer) {
        if (emissiveLayers == null) {
            return false;
        }
        // layer is 1-based; 0 or 3 throws ArrayIndexOutOfBoundsException.
        return this.emissiveLayers[layer - 1] != null;
    }

    @Nullable
    private static BufferedImage loadArmorImage(String path, @Nullable ColoredItem item) {
        return loadArmorImageChecked(path, item, true);
    }

    @Nullable
    static BufferedImage loadArmorImageChecked(String path, @Nullable ColoredItem item, boolean log) {
        if (path == null) {
            return null;
        }
        File file = ItemRegistry.findResourceFile(path);
        if (file != null && file.exists()) {
            try {
                BufferedImage img = ImageIO.read(file);
                // ImageIO.read returns null for an unsupported format, and that returns null here
                // without logging.
                if (img == null) {
                    return null;
                }
                // Type 2 is BufferedImage.TYPE_INT_ARGB, so every loaded image is redrawn into an
                // ARGB copy with alpha, whatever its source format.
                BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), 2);
                copy.getGraphics().drawImage(img, 0, 0, null);
                return copy;
            } catch (IOException e) {
                // Read errors also return null silently; only a missing file is logged.
                return null;
            }
        }
        if (log) {
            if (item != null) {
                PluginLogger.error(ChatColor.RED + "png not found for legacy_armor_renderings '" + item.getNamespacedID() + "'. File: " + item.owner.getFilePath());
                PluginLogger.error(ChatColor.RED + "File not found: " + path);
            }
            PluginLogger.error(ChatColor.RED + "Armor png doesn't exists: " + path);
        }
        return null;
    }

    public BufferedImage getLayerImage(int layer) {
        return this.layers[layer - 1];
    }

    public BufferedImage getEmissiveImage(int layer) {
        return this.emissiveLayers[layer - 1];
    }

    private static boolean hasSizeMismatch(BufferedImage first, BufferedImage second) {
        if (first == null || second == null) {
            return false;
        }
        return first.getWidth() != second.getWidth() || first.getHeight() != second.getHeight();
    }

    private static BufferedImage scaleImage(@Nullable BufferedImage image, int newWidth, int newHeight) {
        if (image == null) {
            return null;
        }
        if (image.getWidth() == newWidth && image.getHeight() == newHeight) {
            return image;
        }
        // Hint 1 is Image.SCALE_DEFAULT.
        Image scaled = image.getScaledInstance(newWidth, newHeight, 1);
        BufferedImage result = new BufferedImage(newWidth, newHeight, 2);
        result.getGraphics().drawImage(scaled, 0, 0, null);
        return result;
    }

    public static BufferedImage scaleToWidth(@Nullable BufferedImage image, int width) {
        if (image == null) {
            return null;
        }
        // An integer ratio keeps scaling whole-number: a 64-wide image scaled to 128 gives 2, so
        // 64x32 becomes 128x64. A 96 target gives 1 and keeps the height. A target narrower than
        // the image gives 0 and a zero height, which BufferedImage rejects with
        // IllegalArgumentException.
        int multiplier = width / image.getWidth();
        return scaleImage(image, width, image.getHeight() * multiplier);
    }

    public BufferedImage getScaledLayer(int layer, TextureSize textureSize) {
        // Only textureSize.width is used; the height follows from the integer ratio.
        return scaleToWidth(this.layers[layer - 1], textureSize.width);
    }

    @Nullable
    public BufferedImage getScaledEmissive(int layer, TextureSize textureSize) {
        return scaleToWidth(this.emissiveLayers[layer - 1], textureSize.width);
    }

    public int getLayerWidth(int layer) {
        BufferedImage image = this.layers[layer - 1];
        if (image == null) {
            return 0;
        }
        return image.getWidth();
    }

    public int getLayerHeight(int layer) {
        return getLayerHeightFor(layer, true);
    }

    public int getLayerHeightFor(int layer, boolean log) {
        BufferedImage image = this.layers[layer - 1];
        if (image == null) {
            return 0;
        }
        int scale = getScaleFor(layer, log);
        // This is the height of one frame: a 128x256 image with scale 4 gives 64.
        return image.getHeight() / scale;
    }

    public int getScale(int layer) {
        return getScaleFor(layer, true);
    }

    public int getScaleFor(int layer, boolean log) {
        BufferedImage image = this.layers[layer - 1];
        if (image == null) {
            return 1;
        }
        // widthScale counts 64-pixel units across the image, and dividing the height by it and by
        // 32 gives the frame count: 128x256 gives 2, then 256/2/32 = 4. An image narrower than 64
        // makes widthScale 0 and throws ArithmeticException. An image shorter than one frame gives
        // 0, so getLayerHeightFor then divides by zero.
        int widthScale = image.getWidth() / UNIT_WIDTH;
        return (image.getHeight() / widthScale) / UNIT_HEIGHT;
    }

    public BufferedImage getLayerRaw(int layer) {
        return this.layers[layer - 1];
    }

    public BufferedImage getCroppedLayer(int layer) {
        return getCroppedLayerFor(layer, true);
    }

    public BufferedImage getCroppedLayerFor(int layer, boolean log) {
        BufferedImage image = this.layers[layer - 1];
        // Keeps the top frame at full width; a null layer throws NullPointerException.
        return cropImage(image, image.getWidth(), getLayerHeightFor(layer, log));
    }

    public BufferedImage getCroppedEmissive(int layer) {
        return getCroppedEmissiveFor(layer, true);
    }

    public BufferedImage getCroppedEmissiveFor(int layer, boolean log) {
        BufferedImage image = this.emissiveLayers[layer - 1];
        // The emissive image is cut to the base layer's frame height; the constructors clear pairs
        // whose sizes differ.
        return cropImage(image, image.getWidth(), getLayerHeightFor(layer, log));
    }

    private static BufferedImage cropImage(BufferedImage image, int width, int height) {
        return image.getSubimage(0, 0, width, height);
    }
}
