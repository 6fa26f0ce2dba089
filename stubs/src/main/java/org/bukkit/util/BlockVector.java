// Stand-in for the game server API (org.bukkit.util): only what the plug-in's block-data library calls.
package org.bukkit.util;

public class BlockVector extends Vector {
    public BlockVector(int x, int y, int z) {
        super(x, y, z);
    }
}
