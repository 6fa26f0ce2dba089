// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.food;

import java.util.List;
import java.util.Optional;

public final class FoodProperties {
    private final int nutrition;
    private final float saturation;
    private final boolean canAlwaysEat;
    private final float eatSeconds;
    private final List<?> effects;

    public FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
        this(nutrition, saturation, canAlwaysEat, 1.6f, List.of());
    }

    public FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds, List<?> effects) {
        this.nutrition = nutrition;
        this.saturation = saturation;
        this.canAlwaysEat = canAlwaysEat;
        this.eatSeconds = eatSeconds;
        this.effects = effects;
    }

    public FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds, Optional<?> usingConvertsTo, List<?> effects) {
        this(nutrition, saturation, canAlwaysEat, eatSeconds, effects);
    }
}
