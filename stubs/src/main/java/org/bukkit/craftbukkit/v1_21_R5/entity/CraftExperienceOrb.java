// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;

public class CraftExperienceOrb extends CraftEntity implements ExperienceOrb {
    private int experience;

    public CraftExperienceOrb(UUID uuid, Location location) {
        super(new net.minecraft.world.entity.Entity(), EntityType.EXPERIENCE_ORB, uuid, location);
    }

    @Override
    public int getExperience() {
        return experience;
    }

    @Override
    public void setExperience(int value) {
        experience = value;
    }
}
