/*
 * Ties the drop rules inherited from MaterialDropBase to one material, which is fixed at
 * construction.
 */
package itemsadder.block;

import org.bukkit.Material;

public class MaterialDropHolder extends MaterialDropBase {
    final Material material;

    public MaterialDropHolder(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return this.material;
    }
}
