// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity;

import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    public PotionContents potionContents = PotionContents.EMPTY;
    public PotionContents k = potionContents, t = potionContents, u_3 = potionContents;
    private int duration, waitTime;
    private float radius;

    public AreaEffectCloud(Level level, double x, double y, double z) {
        super(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public AreaEffectCloud(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setDuration(int duration) { this.duration = duration; }
    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }
    public void setRadius(float radius) { this.radius = radius; }
    public void setPotionContents(PotionContents contents) { this.potionContents = contents; }
}
