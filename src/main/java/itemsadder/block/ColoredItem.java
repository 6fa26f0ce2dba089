package itemsadder.block;

import org.bukkit.Color;
import org.jetbrains.annotations.Nullable;

/**
 * Colored item whose texture paths are turned into full asset paths when it is built.
 */
public class ColoredItem extends CustomContent {
    public final ConfigFile owner;

    public Color color;

    @Nullable
    public String texturePath;

    @Nullable
    public String overlayPath;

    @Nullable
    public String layerPath;

    @Nullable
    public String extraPath;

    public int layerCount;

    public boolean hasTint;

    public int tintIndex;

    public boolean hasGlow;

    public ColoredItem(ConfigFile owner, String namespace, String id, Color color, @Nullable String texture, @Nullable String overlay, @Nullable String layer, @Nullable String particle, boolean hasTint, int tintIndex, boolean hasGlow, int numLayers) {
        super(namespace, id);
        this.owner = owner;
        this.color = color;

        this.texturePath = toTexturePath(texture);
        this.overlayPath = toTexturePath(overlay);
        this.layerPath = toTexturePath(layer);
        this.extraPath = toTexturePath(particle);

        this.hasTint = hasTint;
        this.tintIndex = tintIndex;
        this.hasGlow = hasGlow;

        this.layerCount = numLayers;
    }

    /**
     * "ns:block/x.png" gives "assets/ns/textures/block/x.png"; without a colon the item's own
     * namespace is used. Null stays null.
     */
    private String toTexturePath(String name) {
        if (name == null) return null;
        String path = name.replace(".png", "");
        String namespace = this.namespace;

        if (path.contains(":")) {
            // Only the first two parts are used if the name has more than one colon.
            String[] parts = path.split(":");
            namespace = parts[0];
            path = parts[1];
        }

        return "assets/" + namespace + "/textures/" + path + ".png";
    }

    /**
     * Turns "assets/ns/textures/x.png" into "ns:textures/x.png"; the extension is kept.
     */
    @Nullable
    public String toTextureId(String path) {
        if (path == null) return null;

        return path.replace( "assets/", "").replace("/textures", ":textures");
    }
}
