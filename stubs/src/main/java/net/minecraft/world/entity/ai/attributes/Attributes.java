// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> ATTACK_SPEED = register("attack_speed", 4.0);
    public static final Holder<Attribute> BLOCK_BREAK_SPEED = register("block_break_speed", 1.0);
    public static final Holder<Attribute> LUCK = register("luck", 0.0);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0);
    public static final Holder<Attribute> MINING_EFFICIENCY = register("mining_efficiency", 0.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7);
    public static final Holder<Attribute> STEP_HEIGHT = register("step_height", 0.6);
    public static final Holder<Attribute> SUBMERGED_MINING_SPEED = register("submerged_mining_speed", 0.2);

    private static Holder<Attribute> register(String name, double defaultValue) {
        return Holder.direct(new Attribute("attribute.name." + name, defaultValue));
    }
}
