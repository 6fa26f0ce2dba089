/*
 * Loads and describes one custom font image. The constructor resolves a namespaced texture path
 * and reads the PNG dimensions, or uses 16x16 for a vanilla texture that is not on disk; it then
 * applies optional scaling and checks the vertical offset. Success is recorded by leaving valid
 * false, and each error path logs a message and sets valid true. FontImages later gives each
 * loaded image its glyph through setGlyph, which also records whether the glyph is a surrogate
 * pair. Static helpers read images, scale sizes, raise corner alpha and test surrogates, and
 * applyShadow adds the shadow setting to Adventure text on servers from 1.21.4.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.ShadowColor;

import org.apache.commons.lang.StringEscapeUtils;
import org.bukkit.ChatColor;
import org.bukkit.permissions.Permissible;
import org.jetbrains.annotations.Nullable;

public class FontImage extends NamespacedId implements Cloneable {
    public static final int FORMAT_VERSION = 1;
    private static final int DEFAULT_WIDTH = 16;
    private static final int DEFAULT_HEIGHT = 16;

    /**
     * Set to true by each failure branch of the constructor and to false only when loading
     * completes; FontImages keeps an image only when this is false.
     */
    public final boolean valid;
    private String texturePath; // full path with assets/<namespace>/...

    /**
     * Starts as the image's own namespace and is replaced by the part before ':' when the path
     * names one.
     */
    String textureNamespace;
    String texture;
    /**
     * These defaults hold until the constructor measures the texture.
     */
    int yPosition = 0;
    int height = 9;
    int width = 0;

    String glyph;
    public final boolean shadow;

    /**
     * RGB value that applyShadow uses with full alpha; null leaves the default shadow color.
     */
    @Nullable
    public final Integer shadowColor;
    public boolean hoverEnabled;
    String hoverText;
    boolean showInGui;
    boolean suggestInCommand;
    String permissionSuffix;
    String symbolKey;
    /**
     * True when the glyph's first char is a surrogate, which marks the glyph as a two-char pair.
     */
    boolean inEmojiRange;
    /**
     * Returns null for a null path; otherwise defers to readImageFile.
     */
    @Nullable
    public static BufferedImage readImage(String filePath) throws IOException {
        if (filePath == null) return null;
        return readImageFile(new File(filePath));
    }

    /**
     * Returns null when the file is null or absent, or when ImageIO finds no reader for it;
     * otherwise it decodes the first image with the first reader found. The finally block disposes
     * the reader and closes the stream even if decoding throws, and the no-reader branch closes
     * the stream itself before returning.
     */
    @Nullable
    public static BufferedImage readImageFile(File file) throws IOException {
        BufferedImage ret = null;
        if ( file != null && file.exists() )
        {
            ImageInputStream    stream = ImageIO.createImageInputStream( file );
            Iterator            iter = ImageIO.getImageReaders( stream );

            if ( !iter.hasNext() ) {
                PluginLogger.error("Error initializing PNG image reader. Something's wrong with your Java installation.");
                stream.close();
                return null;
            }

            ImageReader         reader = (ImageReader) iter.next();
            ImageReadParam      param = reader.getDefaultReadParam();

            try
            {
                reader.setInput( stream, false, true );
                ret = reader.read( 0, param );
            }
            finally
            {
                reader.dispose();
                stream.close();
            }
        } // File found

        return ret;
    }

    /**
     * Each rejected input logs an error and returns early with valid set to true, so fields not
     * yet assigned keep their defaults; only a full pass ends with valid false.
     */
    public FontImage(
            ConfigFile configFile,
            String namespace,
            String id,
            String texture,
            int y_position,
            int scale_ratio,
            String permissionSuffix,
            boolean showInGui,
            boolean shadow,
            Integer shadowColor,
            boolean hoverEnabled,
            @Nullable String hoverText,
            boolean suggestInCommand
    ) {
        super(namespace, id);
        this.textureNamespace = namespace;
        this.shadow = shadow;
        this.shadowColor = shadowColor;
        this.hoverEnabled = hoverEnabled;
        this.hoverText = hoverText;

        // Null, empty and single-space paths are rejected before any parsing.
        if (texture == null || texture.isEmpty() || texture.equals(" ")) {
            PluginLogger.error("Blank path for font_image '" + getNamespacedID() + "'. Please specify one.");
            valid = true;
            return;
        }

        // 'ns:icons/star' becomes namespace ns and path icons/star, while 'a:b:c' splits into 3
        // parts and is rejected.
        if (texture.contains(":")) {
            String[] split = texture.split(":");
            if (split.length == 2) {
                this.textureNamespace = split[0];
                texture = split[1];
            } else {
                PluginLogger.error("Bad path for font_image '" + getNamespacedID() + "'. It contains " + split.length + " ':' characters. Only one is allowed.");
                this.valid = true;
                return;
            }
        }
        // 'icons/star' becomes 'icons/star.png'; a path that already ends in .png is kept as it
        // is.
        if (!texture.endsWith(".png")) {
            texture = texture + ".png";
        }
        this.symbolKey = ":" + id + ":";
        this.yPosition = y_position;
        this.permissionSuffix = permissionSuffix;
        this.showInGui = showInGui;
        this.suggestInCommand = suggestInCommand;

        this.texture = texture;
        // For namespace ns this gives assets/ns/textures/icons/star.png, the same path that
        // getFile and fixTransparentPixels look up later.
        this.texturePath = "assets/" + this.textureNamespace + "/textures/" + texture;

        File textureImage = ItemRegistry.findResourceFile(this.texturePath);

        // Check if texture exists
        if (textureImage == null || !textureImage.exists()) {
            // Only the minecraft namespace may lack a file. In that case the name without its
            // 4-char .png suffix is checked against the known vanilla textures, and a match gets
            // the 16x16 default size.
            if (!this.textureNamespace.equals("minecraft")) {
                PluginLogger.error("Image not found for font_image '" + getNamespacedID() + "'. " + this.texturePath);
                this.valid = true;
                return;
            } else {
                if (!ItemRegistry.getInstance().settings.hasTexture(this.texture.substring(0, this.texture.length() - 4))) {
                    PluginLogger.warn("Failed to add font glypth entry. Vanilla resource '" + this.texturePath + "' doesn't exists. " + "File: "+ configFile.getPath());
                    this.valid = true;
                    return;
                }
                this.height = DEFAULT_HEIGHT;
                this.width = DEFAULT_WIDTH;
            }
        } else {
            try {
                // Any error while reading the header, not only an IOException, marks the image as
                // failed.
                PngSize imageSize = new PngSize(textureImage);
                this.width = imageSize.width;
                this.height = imageSize.height;
            } catch (Throwable ex) {
                PluginLogger.error("Error calculating font_image '" + getNamespacedID() + "' dimensions. File: " + this.texturePath, ex);
                this.valid = true;
                return;
            }
        }

        // Scaling sets the height to scale_ratio and scales the width in proportion, so a 32x16
        // texture with scale_ratio 9 becomes 18x9.
        if (scale_ratio != 0) {
            this.width = scaleValue(this.width, this.height, scale_ratio);
            this.height = scale_ratio;
        }

        // The vertical offset may not exceed the final height: y_position 10 with scale_ratio 9 is
        // rejected, while 9 passes.
        if (this.yPosition > this.height) {
            PluginLogger.error(ChatColor.RED + "Error loading font_image '" + getNamespacedID() + "': &6y_position &cmust be lower or equal to &6scale_ratio&c (or &6png height&c).");
            PluginLogger.error("&6y_position: " + yPosition + " &c| &6scale_ratio: " + scale_ratio + " &c| &6png height: " + this.height + "&c. ");
            this.valid = true;
            return;
        }

        if (Main.configFile.isEnabled("debug.items.log-font-images-loading")) {
            PluginLogger.log("    size: " + this.width + "x" + this.height);
        }

        this.valid = false;
    }

    /**
     * Rewrites the texture file in place with its corner alphas raised. Any error, including a
     * missing or unreadable file, is logged rather than thrown.
     */
    public void fixTransparentPixels() {
        try {
            File textureImage = ItemRegistry.findResourceFile(texturePath);
            BufferedImage image = readImageFile(textureImage);
            fixCornersAndSave(textureImage, image);
        } catch (Throwable e) {
            PluginLogger.error("Failed to fix transparent pixels of font image '" + getNamespacedID() + "'. File: " + texturePath, e);
        }
    }

    @Nullable
    public File getFile() {
        return ItemRegistry.findResourceFile(texturePath);
    }

    /**
     * Copies through super.clone(); on CloneNotSupportedException the stack trace is printed and
     * null is returned.
     */
    public FontImage copy() {
        try {
            return (FontImage) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The glyph must not be empty, since its first char decides inEmojiRange.
     */
    public void setGlyph(String glyph) {
        this.glyph = glyph;
        inEmojiRange = isEmojiChar(glyph.charAt(0));
    }

    public String getTextureId() {
        return textureNamespace + ":" + texture;
    }

    public String getTextureNamespace() {
        return textureNamespace;
    }

    public String getTexture() {
        return texture;
    }

    public int getYPosition() {
        return yPosition;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getCharacter() {
        return getGlyph(true);
    }

    /**
     * getCharacter returns the offset-prefixed form, while the lookups in FontImages compare the
     * raw form.
     */
    public String getGlyph(boolean withOffsetPrefix) {
        return withOffsetPrefix ? OffsetCharacters.applyOffset(this.glyph, -1) : glyph;
    }

    public boolean isShowInGui() {
        return showInGui;
    }

    public boolean isSuggestInCommand() {
        return suggestInCommand;
    }

    @Nullable
    public String getHoverText() {
        return hoverText;
    }

    /**
     * Null or empty text is ignored, so this method never clears an existing hover text.
     */
    public void setHoverText(String hoverText) {
        if (hoverText == null || hoverText.isEmpty()) return;

        this.hoverText = hoverText;
    }

    /**
     * With no suffix no permission is needed: getPermission returns null, and hasPermission then
     * grants every permissible.
     */
    @Nullable
    public String getPermission() {
        if (permissionSuffix == null || permissionSuffix.isEmpty()) return null;
        return PermissionChecks.imageUsePermission(permissionSuffix);
    }

    public boolean hasPermission(Permissible permissible) {
        String permission = getPermission();
        return permission == null || permissible.hasPermission(permission);
    }

    /**
     * The key wraps the id in colons, for example ':smile:' for id smile; FontImages collects
     * these keys for command suggestions.
     */
    @Deprecated
    public String getSymbolKey() {
        return symbolKey;
    }

    public boolean isInEmojiRange() {
        return inEmojiRange;
    }


    /**
     * Needs two chars starting at index, and both must be surrogates. For a 3-char string, index 2
     * returns false before charAt is reached.
     */
    public static boolean isSurrogatePairAt(String input, int index) {
        if (index + 1 > input.length() - 1) return false;

        return isEmojiChar(input.charAt(index)) && isEmojiChar(input.charAt(index + 1));
    }


    /**
     * Accepts any UTF-16 surrogate, leading or trailing, because the range covers both halves of a
     * pair.
     */
    public static boolean isEmojiChar(char leading) {
        return leading >= 0xD800 && leading <= 0xDFFF;
    }


    /**
     * frameNum and startOffset are fixed at 0, so only the top-left frame is read. A 16-wide image
     * whose last visible column is x=11 gives 12, and a fully transparent image gives 0 because
     * the loop ends at -1.
     */
    @Deprecated
    public static int getOpaqueWidth(BufferedImage image) {
        final int frameNum = 0;
        final int startOffset = 0;
        int xPos;
        int imgFrame = startOffset;
        int width = image.getWidth();
        int height = image.getHeight();

        // Scans columns from the right, returns the width up to the last non transparent column
        for (xPos = width - 1; xPos >= 0; --xPos) {
            for (int k = 0; k < height; ++k) {
                int rgb = image.getRGB(xPos + (frameNum * width), imgFrame * height + k);
                Color c = new Color(rgb, true);
                if (c.getAlpha() != 0) {
                    return xPos + 1;
                }
            }
        }
        return xPos + 1;
    }

    /**
     * Changes only the top-left and bottom-right pixels, then writes the whole image as PNG over
     * textureFile and returns the same image object.
     */
    public static BufferedImage fixCornersAndSave(File textureFile, BufferedImage bi) throws IOException {
        fixPixelAlpha(bi, 0, 0);
        fixPixelAlpha(bi, bi.getWidth() - 1, bi.getHeight() - 1);
        ImageUtils.writeImage(bi, "PNG", textureFile);
        return bi;
    }

    /**
     * Alpha below 5 is raised to exactly 5 and the RGB channels are kept, so a fully transparent
     * pixel becomes barely visible; alpha of 5 or more is left alone.
     */
    public static void fixPixelAlpha(BufferedImage bi, int x, int y) {
        Color pixelColor = new Color(bi.getRGB(x, y), true);
        if (pixelColor.getAlpha() < 5) {
            bi.setRGB(x, y, new Color(pixelColor.getRed(), pixelColor.getGreen(), pixelColor.getBlue(), 5).getRGB());
        }
    }

    /**
     * Computes value*toHeight/fromHeight in doubles and adds 0.5 before truncating, which rounds
     * halves up for positive results. For example, value 20 from 16 to 9 gives 11.25 + 0.5, which
     * truncates to 11.
     */
    public static int scaleValue(int value, int fromHeight, int toHeight) {
        double v = value;
        double from = fromHeight;
        double to = toHeight;
        v = (to * v) / from + 0.5;
        return (int)v;
    }

    public static String escapeForJs(String s) {
        return StringEscapeUtils.escapeJavaScript(s);
    }

    /**
     * Servers older than 1.21.4 get the builder back unchanged. With shadow on and a color set,
     * the color is applied at alpha 255; with shadow on and no color, the default stays; with
     * shadow off, a fully transparent shadow is set.
     */
    public TextComponent.Builder applyShadow(TextComponent.Builder builder) {
        if (!Version.isAtLeast(Version.v1_21_4)) return builder;

        if (this.shadow) {
            if (this.shadowColor != null) {
                builder = builder.shadowColor(ShadowColor.shadowColor(ShadowColor.shadowColor(this.shadowColor), 255));
            }
        } else {
            builder = builder.shadowColor(ShadowColor.shadowColor(0, 0, 0, 0));
        }
        return builder;
    }

    /**
     * Delegates to copy, so it returns null on CloneNotSupportedException instead of throwing.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
