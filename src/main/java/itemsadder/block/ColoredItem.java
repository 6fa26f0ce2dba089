/*
 * Holds a colored item's tint, up to two layer and two emissive textures, an emissive type and
 * animation settings. The constructor turns each texture name into a resource pack asset path with
 * toTexturePath, and toTextureId turns such a path back into a namespaced id.
 */
package itemsadder.block;

import org.bukkit.Color;
import org.jetbrains.annotations.Nullable;

public class ColoredItem extends CustomContent {
    public final ConfigFile owner;

    public Color color;

    @Nullable
    public String layer1Path;

    @Nullable
    public String layer2Path;

    @Nullable
    public String emissive1Path;

    @Nullable
    public String emissive2Path;

    public int emissiveType;

    public boolean useColor;

    public int animationSpeed;

    public boolean animationInterpolation;

    public ColoredItem(ConfigFile owner, String namespace, String id, Color color, @Nullable String layer1, @Nullable String layer2, @Nullable String emissive1, @Nullable String emissive2, boolean useColor, int animationSpeed, boolean animationInterpolation, int emissiveType) {
        super(namespace, id);
        this.owner = owner;
        this.color = color;

        this.layer1Path = toTexturePath(layer1);
        this.layer2Path = toTexturePath(layer2);
        this.emissive1Path = toTexturePath(emissive1);
        this.emissive2Path = toTexturePath(emissive2);

        this.useColor = useColor;
        this.animationSpeed = animationSpeed;
        this.animationInterpolation = animationInterpolation;

        this.emissiveType = emissiveType;
    }

    /**
     * Null stays null, so an unset layer stays absent. A ".png" suffix is stripped and re-added,
     * and a "ns:" prefix overrides the item's namespace: "pack:leaf/top.png" becomes
     * "assets/pack/textures/leaf/top.png", while "top" becomes "assets/<item
     * namespace>/textures/top.png".
     */
    private String toTexturePath(String name) {
        if (name == null) return null;
        String path = name.replace(".png", "");
        String namespace = this.namespace;

        if (path.contains(":")) {
            String[] parts = path.split(":");
            namespace = parts[0];
            path = parts[1];
        }

        return "assets/" + namespace + "/textures/" + path + ".png";
    }

    @Nullable
    public String toTextureId(String path) {
        // Example: "assets/pack/textures/leaf/top.png" becomes "pack:textures/leaf/top.png"; the
        // ".png" ending is kept.
        if (path == null) return null;

        return path.replace( "assets/", "").replace("/textures", ":textures");
    }
}
