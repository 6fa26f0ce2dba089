// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob() {
    }

    public PathfinderMob(EntityType<?> type, Level level) {
        super(type, level);
    }

}
