package itemsadder.block;

import java.util.List;

import lombok.Generated;

import org.jetbrains.annotations.Nullable;

@Generated
public class ConsumableDataBuilder {

    @Generated
    private int nutrition;
    @Generated
    private float saturation;
    @Generated
    private boolean canAlwaysEat;
    @Generated
    private int consumeSeconds;
    @Generated
    private String animation;
    @Generated
    private String sound;
    @Generated
    private Boolean particles;
    @Generated
    private List effects;

    @Generated
    ConsumableDataBuilder() {}

    @Generated
    public ConsumableDataBuilder nutrition(int nutrition) {
        this.nutrition = nutrition;
        return this;
    }

    @Generated
    public ConsumableDataBuilder saturation(float saturation) {
        this.saturation = saturation;
        return this;
    }

    @Generated
    public ConsumableDataBuilder canAlwaysEat(boolean canAlwaysEat) {
        this.canAlwaysEat = canAlwaysEat;
        return this;
    }

    @Generated
    public ConsumableDataBuilder consumeSeconds(int consumeSeconds) {
        this.consumeSeconds = consumeSeconds;
        return this;
    }

    @Generated
    public ConsumableDataBuilder animation(@Nullable String animation) {
        this.animation = animation;
        return this;
    }

    @Generated
    public ConsumableDataBuilder sound(@Nullable String sound) {
        this.sound = sound;
        return this;
    }

    @Generated
    public ConsumableDataBuilder particles(@Nullable Boolean particles) {
        this.particles = particles;
        return this;
    }

    @Generated
    public ConsumableDataBuilder effects(@Nullable List effects) {
        this.effects = effects;
        return this;
    }

    @Generated
    public ConsumableData build() {
        return new ConsumableData(nutrition, saturation, canAlwaysEat, consumeSeconds, animation, sound, particles, effects);
    }

    @Override
    @Generated
    public String toString() {
        return "ConsumableData.ConsumableDataBuilder(nutrition=" + nutrition + ", saturation=" + saturation + ", canAlwaysEat=" + canAlwaysEat
                + ", consumeSeconds=" + consumeSeconds + ", animation=" + animation + ", sound=" + sound + ", particles=" + particles + ", effects="
                + effects + ")";
    }
}
