// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    public static final Predicate<Object> NO_SPECTATORS = e -> true;
    public static final Predicate<Object> NO_CREATIVE_OR_SPECTATOR = e -> true;

    private EntitySelector() {
    }
}
