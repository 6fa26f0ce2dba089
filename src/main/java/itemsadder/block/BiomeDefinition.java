package itemsadder.block;

/**
 * A biome the plug-in registers for a liquid: namespace and path of its key, and the water colour.
 */
public class BiomeDefinition {
    private final String namespace;
    private final String path;
    private final int waterColor;

    public BiomeDefinition(String namespace, String path, int waterColor) {
        this.namespace = namespace;
        this.path = path;
        this.waterColor = waterColor;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public int getWaterColor() {
        return waterColor;
    }
}
