/*
 * Fixed-value ItemResource built from a model data number, a texture, a namespace and an id; it
 * always reports itself as a resource with no custom model.
 */
package itemsadder.block;

public class SimpleItemResource implements ItemResource {
    private final int customModelData;
    private final String texture;
    private final String namespace;
    private final String id;

    public SimpleItemResource(int customModelData, String texture, String namespace, String id) {
        this.customModelData = customModelData;
        this.texture = texture;
        this.namespace = namespace;
        this.id = id;
    }

    @Override
    public boolean isResource() {
        return true;
    }

    @Override
    public int getCustomModelData() {
        return this.customModelData;
    }

    @Override
    public boolean hasCustomModel() {
        return false;
    }

    /**
     * Both flags are ignored; the texture string is returned as given.
     */
    @Override
    public String getPath(boolean withExtension, boolean withNamespace) {
        return this.texture;
    }

    @Override
    public String getTexture() {
        return this.texture;
    }

    @Override
    public String getNamespace() {
        return this.namespace;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getNamespacedID() {
        // Example: "ns" and "ruby" give "ns:ruby".
        return this.namespace + ":" + this.id;
    }
}
