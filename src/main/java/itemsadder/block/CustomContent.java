package itemsadder.block;

/**
 * Content of a content file known by its namespace and id, e.g. "myns:red_water".
 */
public class CustomContent {
    public final String namespace;
    public final String id;

    public CustomContent(String namespace, String id) {
        this.namespace = namespace;
        this.id = id;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getId() {
        return id;
    }

    public String getNamespacedID() {
        return namespace + ":" + id;
    }
}
