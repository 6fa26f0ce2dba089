/*
 * Describes a liquid as custom content with an int color alongside the namespace and id passed to
 * the parent.
 */
package itemsadder.block;

@SuppressWarnings({"ConstantConditions", "unused"})
public class LiquidType extends CustomContent {
    int color;

    public LiquidType(String namespace, String id, int color) {
        super(namespace, id);
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    // Loads the world data stored under this content's namespace and id.
    @Deprecated
    public Object lookupItem() {
        return BiomeDatapackUtils.getWorldData().loadData(namespace, id);
    }
}
