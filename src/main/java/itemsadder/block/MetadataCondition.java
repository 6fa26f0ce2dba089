package itemsadder.block;

/**
 * A "metadata" rule of a mob loot: the entity's metadata under name must hold value, read as type.
 */
public class MetadataCondition {
    public final String name;
    public final String value;
    public final String type;

    public MetadataCondition(String name, String value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
