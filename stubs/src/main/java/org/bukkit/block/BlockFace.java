// Stand-in for the game server API (org.bukkit.block): only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.util.Vector;

public enum BlockFace {
    NORTH(0, 0, -1), EAST(1, 0, 0), SOUTH(0, 0, 1), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0),
    NORTH_EAST(1, 0, -1), NORTH_WEST(-1, 0, -1), SOUTH_EAST(1, 0, 1), SOUTH_WEST(-1, 0, 1), SELF(0, 0, 0);

    private final int modX;
    private final int modY;
    private final int modZ;

    BlockFace(int modX, int modY, int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }

    public int getModX() {
        return modX;
    }

    public int getModY() {
        return modY;
    }

    public int getModZ() {
        return modZ;
    }

    public Vector getDirection() {
        Vector v = new Vector(modX, modY, modZ);
        return modX == 0 && modY == 0 && modZ == 0 ? v : v.normalize();
    }

    public BlockFace getOppositeFace() {
        for (BlockFace f : values()) {
            if (f.modX == -modX && f.modY == -modY && f.modZ == -modZ) return f;
        }
        return SELF;
    }
}
