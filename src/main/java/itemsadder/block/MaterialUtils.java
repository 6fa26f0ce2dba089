package itemsadder.block;

import org.bukkit.Material;

/**
 * Material checks.
 */
public final class MaterialUtils {
    /**
     * Air of any kind is not written when blocks are set one by one.
     */
    public static boolean isIgnored(Material material) {
        return material == null || material.isAir();
    }
}
