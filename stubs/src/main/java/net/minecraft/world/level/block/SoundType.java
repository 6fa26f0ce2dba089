// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    private final String name;

    public SoundType(String name) {
        this.name = name;
    }

    private SoundEvent sound(String kind) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + kind));
    }

    public SoundEvent getBreakSound() { return sound("break"); }
    public SoundEvent getStepSound() { return sound("step"); }
    public SoundEvent getPlaceSound() { return sound("place"); }
    public SoundEvent getHitSound() { return sound("hit"); }
    public SoundEvent getFallSound() { return sound("fall"); }
}
