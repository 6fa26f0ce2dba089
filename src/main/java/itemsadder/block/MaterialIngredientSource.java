package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * An ingredient matched by material only.
 */
public class MaterialIngredientSource implements IngredientSource {
    public final Material material;

    public MaterialIngredientSource(Material material) {
        this.material = material;
    }

    @Override
    public ItemStack createResult() {
        return new ItemStack(this.material);
    }
}
