/*
 * Supplies a recipe result as a new single-item stack of the stored material on each call.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class MaterialResult extends ResultSupplier2 {
    public final Material material;

    public MaterialResult(Material material) {
        this.material = material;
    }

    @Override
    public ItemStack createResult() {
        return new ItemStack(this.material);
    }
}
