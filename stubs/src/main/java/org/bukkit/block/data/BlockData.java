// Stand-in for the game server API (org.bukkit.block.data): only what the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    String getAsString();

    String getAsString(boolean hideUnspecified);

    boolean matches(BlockData data);

    BlockData clone();
}
