package itemsadder.block;

import org.bukkit.Material;

/**
 * What the legacy armor factory built: the item, whether the content file must be saved (a color
 * was changed) and the material used.
 */
public class ArmorResult {
    private final CustomItem item;
    private final boolean save;
    private final Material material;

    public ArmorResult(CustomItem item, boolean save, Material material) {
        this.item = item;
        this.save = save;
        this.material = material;
    }

    public CustomItem getItem() {
        return this.item;
    }

    public boolean shouldSave() {
        return this.save;
    }

    public Material getMaterial() {
        return this.material;
    }
}
