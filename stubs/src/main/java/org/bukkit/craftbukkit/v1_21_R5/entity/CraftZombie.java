// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zombie;

public class CraftZombie extends CraftMob implements Zombie {
    public CraftZombie(UUID uuid, Location location) {
        super(new net.minecraft.world.entity.monster.Zombie(), EntityType.ZOMBIE, uuid, location);
    }

    @Override
    public void setAdult() {
    }
}
