// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Slime;

public class CraftSlime extends CraftMob implements Slime {
    private int size = 1;

    public CraftSlime(UUID uuid, Location location) {
        super(new net.minecraft.world.entity.Mob(), EntityType.SLIME, uuid, location);
    }

    @Override
    protected double width() {
        return 0.52 * size;
    }

    @Override
    protected double height() {
        return 0.52 * size;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public void setSize(int sz) {
        size = sz;
    }
}
