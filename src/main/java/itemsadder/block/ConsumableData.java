package itemsadder.block;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The food and consumable settings of an item.
 */
public class ConsumableData {
    public final int nutrition;
    public final float saturation;
    public final boolean canAlwaysEat;
    public final int consumeSeconds;
    @Nullable public final String animation;
    @Nullable public final String sound;
    @Nullable public final Boolean particles;
    @Nullable public final List effects;

    public ConsumableData(int nutrition, float saturation, boolean canAlwaysEat, int consumeSeconds, @Nullable String animation, @Nullable String sound, @Nullable Boolean particles, @Nullable List effects) {
        this.nutrition = nutrition;
        this.saturation = saturation;
        this.canAlwaysEat = canAlwaysEat;
        this.consumeSeconds = consumeSeconds;
        this.animation = animation;
        this.sound = sound;
        this.particles = particles;
        this.effects = effects;
    }

    public static ConsumableDataBuilder builder() {
        return new ConsumableDataBuilder();
    }
}
