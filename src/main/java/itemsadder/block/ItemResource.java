/*
 * Describes an item resource by model data number, texture, model path and namespaced id; the type
 * is marked deprecated.
 */
package itemsadder.block;

@Deprecated
public interface ItemResource {
    boolean isResource();

    int getCustomModelData();

    boolean hasCustomModel();

    String getPath(boolean extension, boolean namespace);

    String getTexture();

    String getNamespace();

    String getId();

    String getNamespacedID();
}
