package itemsadder.block;

import org.bukkit.Location;
import org.bukkit.TreeType;

/**
 * Version-specific tree growth, created through NmsProvider.
 */
public interface TreeGenerator {
    boolean growTree(Location location, TreeType treeType, BlockDataSetter blockDataSetter, boolean autoHeight);

    boolean growTreeLegacy(Location location, Object worldserver, TreeType treeType, boolean autoHeight);
}
