/*
 * Matches an item when it is present, not air, and of exactly the stored material, so a stored air
 * material never matches.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class JsonPatcher extends EquipmentMatcher {
    Material material;

    public JsonPatcher(Material material) {
        this.material = material;
    }

    @Override
    public boolean matches(ItemStack item)  {
        return item != null && !item.getType().isAir() && item.getType() == material;
    }

}
